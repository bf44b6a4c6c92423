// Stand-in for the PubMatic OpenBid SDK (an ad service, not rebuilt here): the banner is a plain
// placeholder that says "Ad"; a load fails when a key is blank and is received otherwise.
package com.pubmatic.sdk.openbid.banner

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError

class POBBannerView(context: Context, private val publisherId: String, private val profileId: Int,
                    private val adUnitId: String, vararg val sizes: POBAdSize) : FrameLayout(context) {
    abstract class POBBannerViewListener {
        open fun onAdReceived(pobBannerView: POBBannerView) {}
        open fun onAdFailed(pobBannerView: POBBannerView, error: POBError) {}
    }

    private var listener: POBBannerViewListener? = null
    private var destroyed = false

    fun setListener(listener: POBBannerViewListener) {
        this.listener = listener
    }

    /** Answers on the main thread, as an ad request would. */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            if (publisherId.isBlank() || adUnitId.isBlank()) {
                listener?.onAdFailed(this, POBError(1001, "invalid request: blank key (profile $profileId)"))
            } else {
                removeAllViews()
                val density = resources.displayMetrics.density
                addView(TextView(context).apply {
                    text = "Ad"
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.DKGRAY)
                }, LayoutParams((sizes[0].width * density).toInt(), (sizes[0].height * density).toInt(), Gravity.CENTER))
                listener?.onAdReceived(this)
            }
        }
    }

    fun destroy() {
        destroyed = true
        listener = null
        removeAllViews()
    }
}
