/*
 * Wraps a PubMatic OpenBid 320x50 banner behind the app's AdAdapter interface. The companion
 * resolves the app key, profile id and ad unit id once, preferring the remote "pm" ad settings and
 * falling back to string resources. initSdk gives the SDK the store URL and a log level.
 * loadBanner destroys any earlier view, builds a new one and adds it to the container only when an
 * ad arrives. The result is reported to the listener, and the current view is held so onDestroy
 * can release it.
 */
package com.pelrorex.schedules.library.ads.pubmatic

import android.util.Log
import com.pubmatic.sdk.common.OpenBidSDK
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.openbid.banner.POBBannerView
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.AdAdapter
import com.pelrorex.schedules.library.ads.AdLoadListener
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import java.net.MalformedURLException
import java.net.URL

internal class PubMaticBannerAd(private val ad: Ad) : AdAdapter {

    private var bannerView: POBBannerView? = null

    override fun getAd() = ad

    companion object SdkInitializer {

        /**
         * Read once, when the companion is first initialized; a later change to Settings does not
         * reach an existing process.
         */
        private val appKey = Settings.get.adKey("pm")?.appKey
            ?: Util.getString(R.string.key_pubmatic_id)
        /**
         * Falls back in steps: the remote bannerAltKey parsed as Int, then the resource value,
         * then 0. For example, a remote "abc" fails toIntOrNull, so the resource is used.
         */
        private val profileId =
            Settings.get.adKey("pm")?.bannerAltKey?.toIntOrNull()
                ?: Util.getString(R.string.key_pubmatic_profile_id).toIntOrNull() ?: 0
        private val adUnitId = Settings.get.adKey("pm")?.bannerKey
            ?: Util.getString(R.string.key_pubmatic_ad_unit_id)

        fun initSdk() {
            if (!Util.canUsePubMatic()) {
                return
            }
            val config = POBApplicationInfo()
            // A malformed store URL is only logged, and the app info is still passed to the SDK
            // without a store URL.
            try {
                config.setStoreURL(URL(Util.storeUrl()))
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            OpenBidSDK.setApplicationInfo(config)
            // SDK logging is Info in debug builds and fully off otherwise.
            OpenBidSDK.setLogLevel(if (Util.isDebug()) OpenBidSDK.LogLevel.Info else OpenBidSDK.LogLevel.Off)
        }
    }

    override fun onDestroy() {
        // SDK errors during teardown are logged rather than thrown to the caller.
        try {
            bannerView?.destroy()
        } catch (ex: Throwable) {
            Log.e("PubMaticAdapter", "onDestroy", ex)
        }
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun loadBanner(container: BannerAdView, listener: AdLoadListener, reload: Boolean) {
        // When PubMatic is not allowed, failure is reported at once and no view is created.
        if (!Util.canUsePubMatic()) {
            listener.onAdFailed(this)
            return
        }

        // Destroys the previous banner before replacing it, so repeated loads don't keep old views
        // alive.
        this.bannerView?.destroy()
        val bannerView = POBBannerView(
            container.context,
            appKey,
            profileId,
            adUnitId,
            POBAdSize.BANNER_SIZE_320x50
        )
        bannerView.setListener(object : POBBannerView.POBBannerViewListener() {
            override fun onAdReceived(pobBannerView: POBBannerView) {
                super.onAdReceived(pobBannerView)
                Log.i("PubMaticAdapter", "onAdReceived")
                // The view joins the container only on success, so a failed load leaves the
                // container as it was.
                container.add(bannerView)
                listener.onAdLoaded(this@PubMaticBannerAd)
            }

            override fun onAdFailed(pobBannerView: POBBannerView, error: POBError) {
                super.onAdFailed(pobBannerView, error)
                Log.w("PubMaticAdapter", "onAdFailed $error")
                listener.onAdFailed(this@PubMaticBannerAd)
            }
        })
        // Stored before loadAd so onDestroy can release a view whose load is still pending.
        this.bannerView = bannerView
        bannerView.loadAd()
    }
}
