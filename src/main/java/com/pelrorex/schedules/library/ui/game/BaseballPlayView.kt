/*
 * Binds a BaseballPlay into a title view and a description view. The title gets a second line with
 * the outs and the description gets a "Score:" line, each styled by span helpers. Scoring plays
 * are drawn on a themed background colour.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.format.resolveThemedColor
import com.pelrorex.schedules.library.format.setFontSpan
import com.pelrorex.schedules.library.format.setRelativeSpan
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

class BaseballPlayView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Resolved once when the view is built, from the dark and light colour pair.
     */
    private val backgroundColor = this.resolveThemedColor(R.color.score_background_dark, R.color.score_background_light)

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    fun bindPlay(play: BaseballPlay) {
        if (play.outs != null) {
            // For example, 0 gives "No outs", 1 gives "1 Out" and 2 gives "2 Outs".
            val outs = if (play.outs == 0) "No outs" else if (play.outs == 1) "1 Out" else play.outs.toString() + " Outs"

            val title = play.title ?: ""
            val sb = SpannableStringBuilder(title + "\n" + outs)
            // Spans start after the newline, so only the outs line is styled; with the title
            // "Single" they start at index 7.
            sb.setRelativeSpan(0.9f, title.length + 1)
            sb.setFontSpan("sans-serif-light", title.length + 1)
            findViewById<AppCompatTextView>(R.id.titleView).text = sb
        } else
            findViewById<AppCompatTextView>(R.id.titleView).text = play.title

        if (play.score != null) {
            val text = play.text ?: ""
            val sb = SpannableStringBuilder(text + "\nScore: " + play.score)
            // As with the title, only the line after the text, the score line, gets this font.
            sb.setFontSpan("sans-serif", text.length + 1)
            findViewById<AppCompatTextView>(R.id.descriptionView).text = sb
        } else
            findViewById<AppCompatTextView>(R.id.descriptionView).text = play.text

        // The background is set in both cases, so a view bound again does not keep an earlier
        // play's shading.
        setBackgroundColor(if (play.isScore) backgroundColor else Color.TRANSPARENT)
    }
}
