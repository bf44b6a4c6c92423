/*
 * A frame that holds at most one ad view and is cleared when the observed lifecycle ends.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pelrorex.schedules.library.ads.NativeAdManager

/** Holds the banner ad once one has loaded; empty until then. */
class BannerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), DefaultLifecycleObserver {
    var mgr: NativeAdManager? = null

    /**
     * Replaces whatever view was shown, so the frame holds one child at most.
     */
    fun add(view: View) {
        removeAllViews()
        addView(view)
    }

    /**
     * Drops both the manager reference and the views once the observed owner is destroyed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        mgr = null
        removeAllViews()
    }
}
