/*
 * Provides the list views that show a native ad's title and body; the base class fills two text
 * views found by id, and the three subclasses add nothing of their own, so every ad type binds the
 * same way.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.pelrorex.schedules.library.ads.PlaceholderNativeAd
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** A list slot that shows a native ad. */
open class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Both adTitle and adBody must be present in the inflated layout.
     */
    fun bind(ad: PlaceholderNativeAd) {
        findViewById<TextView>(R.id.adTitle).text = ad.title
        findViewById<TextView>(R.id.adBody).text = ad.body
    }
}

class AdMobNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NativeAdView(context, attrs)

class FacebookNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NativeAdView(context, attrs)

class VerizonNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NativeAdView(context, attrs)
