/*
 * Shows network names as RecyclerView rows, with one plain TextView for each name. The list is
 * read once, at construction, from the manager in CASTestActivity's companion. Replacing that
 * manager later leaves the rows unchanged.
 */
package com.cleversolutions.ads.testsuit

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cleversolutions.ads.AdType

class MediationListAdapter(type: AdType, bid: Boolean) :
    RecyclerView.Adapter<MediationListAdapter.Holder>() {

    // The networks of the manager that serve this kind of mediation: bidding or waterfall.
    private val networks = CASTestActivity.manager.takeIf { type != AdType.None }
        ?.let { if (bid) it.bidding else it.waterfall }.orEmpty()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = networks[position]
    }

    override fun getItemCount() = networks.size
}
