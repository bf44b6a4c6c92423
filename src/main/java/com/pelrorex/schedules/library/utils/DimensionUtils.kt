/*
 * Converts dp to pixels with the app's screen density, rounding to the nearest; e.g. 5 dp at
 * density 1.5 is 7.5, which gives 8.
 */
package com.pelrorex.schedules.library.utils

import com.pelrorex.schedules.library.SportsApp
import kotlin.math.roundToInt

object DimensionUtils {
    fun dp(dp: Int) = (dp * SportsApp.appContext.resources.displayMetrics.density).roundToInt()

    fun dpToPx(dp: Int) = dp(dp)

    fun screenWidthDp() = SportsApp.appContext.resources.configuration.screenWidthDp

    /** 0..100 percent as a 0..255 alpha. */
    fun alphaFromPercent(percent: Int) = percent * 255 / 100
}
