/*
 * Views for the rows of a game's play lists. HockeyPlayView fills the title and text views it
 * expects among its children. The drive and football scoring views reuse it unchanged. The
 * baseball scoring view fills it and then rewrites the title with the score.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.schedules.library.model.baseball.Inning
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** An inning's header in the plays list. */
class BaseballPlayHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun bindInning(inning: Inning) {
        text = inning.displayLong
    }
}

/** A play's title and text. */
open class HockeyPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    open fun bindPlay(play: Play) {
        // Looked up on each bind, so the inflated layout must contain titleView and
        // descriptionView.
        findViewById<AppCompatTextView>(R.id.titleView).text = play.title
        findViewById<AppCompatTextView>(R.id.descriptionView).text = play.text
    }
}

class DrivePlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HockeyPlayView(context, attrs)

class FootballScoringPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HockeyPlayView(context, attrs)

/** A scoring play: its title with the score after it, and its text. */
class BaseballScoringPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HockeyPlayView(context, attrs) {
    /**
     * An overload, not an override: it runs only when the caller's static type is BaseballPlay. A
     * call through a Play reference reaches the base bind and shows no score.
     */
    fun bindPlay(play: BaseballPlay) {
        super.bindPlay(play)
        // A title "Single" with score "3-2" shows "Single  3-2". A null title leaves the score
        // after two spaces, and with no score the base title stays.
        play.score?.let { findViewById<AppCompatTextView>(R.id.titleView).text = "${play.title ?: ""}  $it" }
    }
}
