/*
 * Robolectric tests that launch CASTestActivity with "adType" (an enum ordinal) and "adBid"
 * extras. After every step they drain the main looper, then check the list rows, text fields,
 * banner state and toasts. Each launch replaces the shared companion manager and banner, so a test
 * that starts several activities works against the most recent manager.
 */
package com.cleversolutions.ads.testsuit

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.showedToast
import org.robolectric.shadows.ShadowToast.shownToastCount

@RunWith(RobolectricTestRunner::class)
class MediationFragmentTest {

    /**
     * setup() drives the activity to resumed; idle() then runs posted main-looper work, such as
     * the fragment commit, before anything is asserted.
     */
    private fun start(intent: Intent = Intent()) =
        Robolectric.buildActivity(CASTestActivity::class.java, intent).setup().get().also { idle() }

    /**
     * The type travels as its ordinal, e.g. Rewarded is 2.
     */
    private fun start(type: AdType, bid: Boolean = false) =
        start(Intent().putExtra("adType", type.ordinal).putExtra("adBid", bid))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun CASTestActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun CASTestActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads only the child views the list has laid out, not the adapter's data.
     */
    private fun CASTestActivity.rows() = findViewById<RecyclerView>(R.id.list).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun startShowsBannerWaterfallScreenWithoutExtras() {
        // With no extras, the expected screen shows waterfall rows and a visible hide button.
        val activity = start()
        assertTrue(CASTestActivity.banner!!.parent != null)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hideAction).visibility)
        assertEquals(listOf("AdMob", "AppLovin", "Vungle"), activity.rows())
        assertEquals("Not found", activity.text(R.id.lastActiveInfo))
    }

    @Test
    fun screenListsBiddingNetworksWithoutHideAndNoneForNoType() {
        val activity = start(AdType.Interstitial, bid = true)
        assertEquals(listOf("Meta", "Pangle"), activity.rows())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hideAction).visibility)
        // The None case relies on the adapter returning an empty list for that type.
        assertEquals(emptyList<String>(), start(AdType.None).rows())
    }

    @Test
    fun rewardedShowsNothingBeforeLoadThenNetworksInTurn() {
        // Showing before any load finds nothing loaded, and the test expects no toast at all from
        // it.
        val activity = start(AdType.Rewarded)
        activity.click(R.id.showAction)
        assertEquals(0, shownToastCount())
        // Each load takes the next waterfall entry from a counter that starts at 0, so the first
        // round shows AdMob and the second AppLovin.
        for (network in listOf("AdMob", "AppLovin")) {
            activity.click(R.id.loadAction)
            activity.click(R.id.showAction)
            assertEquals(network, activity.text(R.id.lastActiveInfo))
        }
        listOf("Rewarded Loaded", "Ad shown", "You have been rewarded", "Rewarded Ad closed")
            .forEach { assertTrue(it, showedToast(it)) }
    }

    @Test
    fun loadToastsOnlyItsOwnTypeWithoutBidAndFailures() {
        val activity = start(AdType.Interstitial)
        activity.click(R.id.loadAction)
        // A rewarded load made straight on the manager must raise no toast on the interstitial
        // screen.
        CASTestActivity.manager!!.loadRewardedAd()
        // This second launch replaces the shared manager, and its bidding-screen load must also
        // raise no toast, which leaves the count at exactly 1.
        start(AdType.Interstitial, bid = true).click(R.id.loadAction)
        assertTrue(showedToast("Interstitial Loaded"))
        assertEquals(1, shownToastCount())

        val fragment = activity.supportFragmentManager.fragments.single() as MediationFragment
        // An empty manager fails both ways. Showing with nothing loaded reports "No ad ready", and
        // a load with an empty waterfall reports "No Fill" to its listeners. The fragment is
        // registered by hand because the new manager starts with no listeners.
        CASTestActivity.manager = MediationManager(emptyList(), emptyList()).apply {
            showInterstitial(activity, fragment)
            onAdLoadEvent.add(fragment)
        }
        // The test expects this click to use the replaced manager.
        activity.click(R.id.loadAction)
        assertTrue(showedToast("Show failed: No ad ready"))
        assertTrue(showedToast("Interstitial Load Failed: No Fill"))
    }

    @Test
    fun bannerLoadsShowsHidesAndReportsClicks() {
        val activity = start(AdType.Banner)
        val banner = CASTestActivity.banner!!
        // A banner load also shows the ad at once, so the banner text and the last-active info
        // both become the first waterfall network.
        activity.click(R.id.loadAction)
        assertEquals("AdMob", banner.text.toString())
        assertEquals("AdMob", activity.text(R.id.lastActiveInfo))
        assertTrue(showedToast("Banner Loaded") && showedToast("Ad shown"))
        activity.click(R.id.showAction)
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick()
        assertTrue(showedToast("Ad clicked"))
        activity.click(R.id.hideAction)
        assertEquals(View.GONE, banner.visibility)
        // Recreation builds a new manager and banner in the companion, so the local banner is now
        // the old one.
        activity.recreate()
        idle()
        // There is no assertion here, so the test only requires that clicking the old banner
        // throws nothing.
        banner.performClick()
    }
}
