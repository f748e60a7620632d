/*
 * Hosts the test screen: each onCreate builds a mediation manager with three waterfall and two
 * bidding networks, plus a banner bound to it, and stores both in the companion fields that the
 * list adapter and the tests read. The layout stacks a fragment container above the banner, and
 * the fragment gets the launch intent's extras as its arguments.
 */
package com.cleversolutions.ads.testsuit

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.cleversolutions.ads.BannerView
import com.cleversolutions.ads.MediationManager

class CASTestActivity : FragmentActivity() {

    companion object {
        /**
         * Overwritten on every onCreate, including recreation, so code holding an earlier
         * reference keeps the previous manager.
         */
        var manager: MediationManager? = null
        var banner: BannerView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manager = MediationManager(listOf("AdMob", "AppLovin", "Vungle"), listOf("Meta", "Pangle"))
        val banner = BannerView(this, manager!!).also { Companion.banner = it }

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 gives the container all the height the banner leaves.
            addView(FrameLayout(context).apply { id = R.id.container },
                LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(banner)
        })
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, MediationFragment().apply { arguments = intent.extras ?: Bundle() })
                .commit()
        }
    }
}
