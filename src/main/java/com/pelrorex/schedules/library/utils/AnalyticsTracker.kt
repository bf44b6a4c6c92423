// Stand-in for the analytics service (not rebuilt here): views and items are written to the log.
package com.pelrorex.schedules.library.utils

import android.util.Log

object AnalyticsTracker {
    fun trackView(name: String) {
        Log.i("AnalyticsTracker", "view $name")
    }

    fun track(item: Any?) {
        Log.i("AnalyticsTracker", "item $item")
    }
}
