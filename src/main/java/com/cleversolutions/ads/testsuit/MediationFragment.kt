/*
 * Shows one ad type's mediation list and buttons to load, show and, for banners, hide that ad
 * through the banner and manager held on CASTestActivity. onCreate reads the ad type and bid flag
 * from the arguments and derives typeFlag, which both onClick and makeToast switch on.
 * onCreateView makes the fragment the banner's content callback for banners and, unless bid is
 * set, a load listener; onDestroy removes both. Ad callbacks log, toast on the main handler, and
 * refresh the last-active-mediation label after a show.
 */
package com.cleversolutions.ads.testsuit

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.basement.CASHandler

class MediationFragment : Fragment(), AdCallback, AdLoadCallback, View.OnClickListener {

    /**
     * Set in onCreateView; until then updateLastInfo writes nothing.
     */
    private var lastInfoView: TextView? = null
    private var typeFlag = 0
    private var bid = false
    private var type = AdType.None

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The stored int is used as an index into AdType.values(), so an index outside the
            // enum throws, and a missing key reads as 0, the first constant.
            type = AdType.values()[it.getInt("adType")]
            bid = it.getBoolean("adBid")
        }
        // Derived after the arguments are read, so with no arguments it is the flag of
        // AdType.None, which matches no load or show branch.
        typeFlag = type.toFlag()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_mediation_list, container, false
        )

        view.findViewById<Button>(R.id.loadAction).setOnClickListener(this)
        view.findViewById<Button>(R.id.showAction).setOnClickListener(this)

        if (type == AdType.Banner) {
            // Routes the banner's show, click and close events to this fragment's callbacks below.
            CASTestActivity.banner?.setContentCallback(this)
            view.findViewById<Button>(R.id.hideAction)?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener(this)
            }
        }

        lastInfoView = view.findViewById(R.id.lastActiveInfo)
        updateLastInfo()

        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@MediationFragment.context)
            adapter = MediationListAdapter(type, bid)
        }
        // The same !bid test guards the removal in onDestroy, keeping add and remove paired.
        if (!bid) {
            CASTestActivity.manager?.onAdLoadEvent?.run {
                add(this@MediationFragment)
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        if (type == AdType.Banner) CASTestActivity.banner?.setContentCallback(null)
        if (!bid) {
            CASTestActivity.manager?.onAdLoadEvent?.run {
                remove(this@MediationFragment)
            }
        }
    }

    private fun updateLastInfo() {
        // Posted through CASHandler.main so the label is changed on the main handler; a null or
        // empty network name shows "Not found".
        CASHandler.main {
            lastInfoView?.text = CASTestActivity.manager?.getLastActiveMediation(type)
                .let { net -> if (net.isNullOrEmpty()) "Not found" else net }
        }
    }

    override fun onShown(ad: AdStatusHandler) {
        Log.w("CAS Debugger", "${type.name} Menu Callback shown")
        makeToast("Ad shown")
        updateLastInfo()
    }

    override fun onShowFailed(message: String) {
        Log.e("CAS Debugger", "${type.name} Menu Callback show failed: $message")
        makeToast("Show failed: $message", true)
    }

    override fun onClicked() {
        Log.w("CAS Debugger", "${type.name} Menu Callback clicked")
        makeToast("Ad clicked")
    }

    override fun onComplete() {
        Log.w("CAS Debugger", "${type.name} Menu Callback Completed")
        makeToast("You have been rewarded")
    }

    override fun onClosed() {
        Log.w("CAS Debugger", "${type.name} Menu Callback closed")
        // Unlike makeToast, this toast is built directly, with default placement and no red tint.
        context?.run {
            Toast.makeText(this, "${type.name} Ad closed", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAdLoaded(type: AdType) {
        // The parameter shadows the field, so this.type is needed; load events for other ad types
        // are ignored.
        if (type == this.type) {
            val message = "${type.name} Loaded"
            Log.w("CAS", message)
            makeToast(message)
        }
    }

    override fun onAdFailedToLoad(type: AdType, error: String?) {
        if (type == this.type) {
            val message = "${type.name} Load Failed: $error"
            Log.w("CAS", message)
            makeToast(message, true)
        }
    }

    /**
     * Placement follows typeFlag: 1 goes to the bottom, 4 to the top, and 2 or any other value to
     * the center.
     */
    private fun makeToast(message: String, useRed: Boolean = false) {
        CASHandler.main {
            val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            // Type flags: 1 = banner, 2 = interstitial, 4 = rewarded
            when (typeFlag) {
                1 -> {
                    toast.setGravity(Gravity.BOTTOM, 0, 0)
                }
                4 -> {
                    toast.setGravity(Gravity.TOP, 0, 0)
                }
                else -> {
                    toast.setGravity(Gravity.CENTER, 0, 0)
                }
            }
            if (useRed) {
                // The null-checked chain skips the red tint when the toast has no view or
                // background.
                toast.view?.background?.setColorFilter(
                    resources.getColor(android.R.color.holo_red_dark),
                    PorterDuff.Mode.SRC_IN
                )
            }
            toast.show()
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id

        // Type flags: 1 = banner, 2 = interstitial, 4 = rewarded
        if (id == R.id.showAction) {
            // Showing a banner only makes its view visible; interstitial and rewarded ads show
            // only when the manager reports them ready, otherwise the click does nothing.
            when (typeFlag) {
                1 -> {
                    CASTestActivity.banner?.visibility = View.VISIBLE
                }
                2 -> {
                    CASTestActivity.manager?.run {
                        if (isInterstitialReady()) {
                            showInterstitial(requireActivity(), this@MediationFragment)
                        }
                    }
                }
                4 -> {
                    CASTestActivity.manager?.run {
                        if (isRewardedAdReady()) {
                            showRewardedAd(requireActivity(), this@MediationFragment)
                        }
                    }
                }
            }
        } else if (id == R.id.loadAction) {
            // Load requests go to the shared banner or manager; results come back through
            // onAdLoaded or onAdFailedToLoad when this fragment is registered.
            when (typeFlag) {
                1 -> {
                    CASTestActivity.banner?.loadNextAd()
                }
                2 -> {
                    CASTestActivity.manager?.loadInterstitial()
                }
                4 -> {
                    CASTestActivity.manager?.loadRewardedAd()
                }
            }
        } else if (id == R.id.hideAction && typeFlag == 1) {
            CASTestActivity.banner?.visibility = View.GONE
        }
    }
}
