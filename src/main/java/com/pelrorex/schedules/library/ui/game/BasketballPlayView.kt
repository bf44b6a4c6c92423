/*
 * Frame container for a basketball play row that resolves the theme's score background colour when
 * built and has no binding method of its own.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelrorex.schedules.library.format.resolveThemedColor
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

class BasketballPlayView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Chosen from the dark or light colour resource once, at construction.
     */
    private val backgroundColor = resolveThemedColor(R.color.score_background_dark, R.color.score_background_light)

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)
}
