package com.pelrorex.schedules.library.ads

import com.pelrorex.schedules.library.ui.global.BannerAdView

/** The native ad formats; each picks the layout of a list slot. */
enum class Native { Default, AdMob, Facebook, Verizon, Smaato }

/** An ad placement: the network that fills it and, for a native placement, its format. */
class Ad(val network: String, private val adType: Native? = null) {
    fun getAdType() = adType
}

/** One ad network's adapter for a placement. */
interface AdAdapter {
    fun getAd(): Ad
    fun loadBanner(container: BannerAdView, listener: AdLoadListener, reload: Boolean)
    fun onPause()
    fun onResume()
    fun onDestroy()
}

interface AdLoadListener {
    fun onAdLoaded(adapter: AdAdapter)
    fun onAdFailed(adapter: AdAdapter)
}

/** The list that shows native ads in its slots. */
interface NativeAdListener {
    /** Ads are ready and the list has no slots for them. */
    fun onAdSlotsMissing()

    /** The ads are gone: the list drops its slots. */
    fun onAdSlotsRequested()
}
