// A plain stand-in for the ads mediation SDK: the members this app calls, no ad network reached.
package com.cleversolutions.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

enum class AdType(private val flag: Int) {
    Banner(1), Interstitial(2), Rewarded(4), None(0);

    fun toFlag() = flag
}

class AdStatusHandler

interface AdCallback {
    fun onShown(ad: AdStatusHandler)
    fun onShowFailed(message: String)
    fun onClicked()
    fun onComplete()
    fun onClosed()
}

interface AdLoadCallback {
    fun onAdLoaded(type: AdType)
    fun onAdFailedToLoad(type: AdType, error: String?)
}

class MediationManager(val waterfall: List<String>, val bidding: List<String>) {
    val onAdLoadEvent = mutableListOf<AdLoadCallback>()
    private var next = 0
    private val loaded = HashMap<AdType, String>()
    private val lastActive = HashMap<AdType, String>()

    fun getLastActiveMediation(type: AdType) = lastActive[type]
    fun isInterstitialReady() = AdType.Interstitial in loaded
    fun isRewardedAdReady() = AdType.Rewarded in loaded
    fun loadInterstitial() { load(AdType.Interstitial) }
    fun loadRewardedAd() { load(AdType.Rewarded) }
    fun showInterstitial(activity: Activity, callback: AdCallback) { show(AdType.Interstitial, callback) }
    fun showRewardedAd(activity: Activity, callback: AdCallback) { show(AdType.Rewarded, callback) }

    internal fun load(type: AdType): Boolean {
        if (waterfall.isEmpty()) {
            onAdLoadEvent.forEach { it.onAdFailedToLoad(type, "No Fill") }
            return false
        }
        // Picks the next waterfall name in turn and reports success at once, unlike the real SDK,
        // which loads from ad networks asynchronously.
        loaded[type] = waterfall[next++ % waterfall.size]
        onAdLoadEvent.forEach { it.onAdLoaded(type) }
        return true
    }

    internal fun show(type: AdType, callback: AdCallback?): String? {
        // Fires shown, complete and closed callbacks immediately within this call; the real SDK
        // fires them only as the user watches and closes the ad.
        val network = loaded.remove(type) ?: return null.also { callback?.onShowFailed("No ad ready") }
        lastActive[type] = network
        callback?.onShown(AdStatusHandler())
        if (type == AdType.Rewarded) callback?.onComplete()
        if (type != AdType.Banner) callback?.onClosed()
        return network
    }
}

class BannerView(context: Context, private val manager: MediationManager) : TextView(context) {
    private var callback: AdCallback? = null

    init {
        visibility = View.GONE
        setOnClickListener { callback?.onClicked() }
    }

    fun setContentCallback(callback: AdCallback?) {
        this.callback = callback
    }

    fun loadNextAd() {
        if (manager.load(AdType.Banner)) text = manager.show(AdType.Banner, callback)
    }
}
