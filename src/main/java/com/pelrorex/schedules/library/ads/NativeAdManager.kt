/*
 * Starts one banner per attached view and, the first time a banner loads while no native ads are
 * held, creates a fixed set of placeholder native ads and tells the listener to make slots for
 * them. A banner failure empties the banner view, drops those ads and asks the listener to remove
 * its slots. Every adapter created is kept so that the lifecycle callbacks can pause, resume and
 * destroy it.
 */
package com.pelrorex.schedules.library.ads

import android.content.Context
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pelrorex.schedules.library.ads.pubmatic.PubMaticBannerAd
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView

/**
 * The ads of one screen: the banner, through its network's adapter, and the native ads of the
 * list's slots, which come once the banner has loaded and go when it fails.
 */
class NativeAdManager(private val listener: NativeAdListener, context: Context) : DefaultLifecycleObserver {
    private val bannerAd = Ad("pm")
    private val nativeAd = Ad("native", Native.Default)
    private val adapters = mutableListOf<AdAdapter>()
    private var nativeAds: List<PlaceholderNativeAd> = emptyList()

    /**
     * Each call creates and keeps another adapter, and the earlier ones keep running.
     */
    fun attachBannerView(view: BannerAdView) {
        val adapter = PubMaticBannerAd(bannerAd)
        adapters.add(adapter)
        adapter.loadBanner(view, object : AdLoadListener {
            override fun onAdLoaded(adapter: AdAdapter) {
                // While ads are held, a later successful load neither replaces them nor notifies
                // the listener again.
                if (nativeAds.isEmpty()) {
                    nativeAds = PlaceholderNativeAd.load(NATIVE_ADS)
                    listener.onAdSlotsMissing()
                }
            }

            override fun onAdFailed(adapter: AdAdapter) {
                view.removeAllViews()
                // The listener is told only when slots existed, so repeated failures send one
                // notice.
                if (nativeAds.isNotEmpty()) {
                    nativeAds = emptyList()
                    listener.onAdSlotsRequested()
                }
            }
        }, false)
    }

    fun hasAds() = nativeAds.isNotEmpty()

    fun currentAd(): Ad? = if (hasAds()) nativeAd else null

    fun bindAd(view: View, adIndex: Int) {
        // The index wraps around. With 3 ads, slot index 4 binds nativeAds[1]. Any view that is
        // not a NativeAdView is left unchanged.
        if (view is NativeAdView && nativeAds.isNotEmpty()) view.bind(nativeAds[adIndex % nativeAds.size])
    }

    override fun onPause(owner: LifecycleOwner) = adapters.forEach { it.onPause() }

    override fun onResume(owner: LifecycleOwner) = adapters.forEach { it.onResume() }

    override fun onDestroy(owner: LifecycleOwner) = onDestroy()

    /**
     * After the list is cleared, later lifecycle events reach no adapter, and a second call does
     * nothing.
     */
    fun onDestroy() {
        adapters.forEach { it.onDestroy() }
        adapters.clear()
    }

    companion object {
        private const val NATIVE_ADS = 3
    }
}
