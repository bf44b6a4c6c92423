/*
 * A Yes/No banner that reports the tap to a listener.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** Asks whether to set team notifications: Yes or No. */
class TeamNotificationBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface Listener {
        fun onResult(result: Boolean)
    }

    /**
     * Call after inflation, once bannerYes and bannerNo exist. A second call replaces the first
     * listener, and a button can report again on each further tap.
     */
    fun setListener(listener: Listener) {
        findViewById<View>(R.id.bannerYes).setOnClickListener { listener.onResult(true) }
        findViewById<View>(R.id.bannerNo).setOnClickListener { listener.onResult(false) }
    }
}
