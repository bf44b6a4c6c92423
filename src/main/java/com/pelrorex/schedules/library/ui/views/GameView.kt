/*
 * Fills one game row of the list from a Game and the current Settings. Scores, field, status and
 * broadcast are each chosen separately, and each bind sets the text and visibility of every view
 * it uses, so a reused row keeps nothing from its last game. The forTeam argument only adds the
 * date to the status text.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.format.formatMonthDayDOWShort
import com.pelrorex.schedules.library.format.formatMonthDayDOWTimeShort
import com.pelrorex.schedules.library.format.formatTime
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.game.BaseballFieldView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** A game's row: teams and scores, the time or status, TV or radio, and the field while it is on. */
class GameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** With a team (the month of one team) the row also shows the day. */
    fun bind(game: Game, forTeam: Team?) {
        findViewById<TextView>(R.id.awayName).text = game.awayTeamName
        findViewById<TextView>(R.id.homeName).text = game.homeTeamName
        // Scores show only for live or finished games, and never when hideScores() is true.
        // Otherwise the score text is emptied.
        val showScores = (game.isLive || game.isComplete) && !game.hideScores()
        findViewById<TextView>(R.id.awayScore).text = if (showScores) game.awayScore.toString() else ""
        findViewById<TextView>(R.id.homeScore).text = if (showScores) game.homeScore.toString() else ""

        val field = findViewById<BaseballFieldView>(R.id.fieldView)
        val status = findViewById<TextView>(R.id.statusView)
        if (game.isLive) {
            field.visibility = View.VISIBLE
            // Gets null when the game has no live state.
            field.updateField(game.baseballLive?.fieldInfo)
            // Of the games that are on, only a delayed one says so: its ticker, else its status.
            status.visibility = if (game.isDelayed) View.VISIBLE else View.GONE
            // The text is set even while the view is hidden.
            status.text = game.baseballLive?.ticker ?: game.statusDisplay
        } else {
            field.visibility = View.GONE
            status.visibility = View.VISIBLE
            // Checked in order. A finished, cancelled or suspended game shows its status, then TBD
            // applies, then the start. With forTeam each case also gets the date: the short date
            // under the status or TBD, and date with time for a set start.
            status.text = when {
                game.isCompleteOrCancelled() || game.isSuspended() ->
                    if (forTeam != null) game.statusDisplay + "\n" + game.start.formatMonthDayDOWShort() else game.statusDisplay
                game.isTimeTBD -> if (forTeam != null) "TBD\n" + game.start.formatMonthDayDOWShort() else "TBD"
                forTeam != null -> game.start.formatMonthDayDOWTimeShort()
                else -> game.start.formatTime()
            }
        }

        // TV wins over radio when both settings are on and both are set. A finished or cancelled
        // game shows neither, and a blank name counts as none.
        val broadcast = when {
            game.isCompleteOrCancelled() -> null
            Settings.get.showTvInGameList && !game.tv.isNullOrBlank() -> game.tv
            Settings.get.showRadioInGameList && !game.radio.isNullOrBlank() -> game.radio
            else -> null
        }
        findViewById<TextView>(R.id.broadcastView).apply {
            text = broadcast
            visibility = if (broadcast == null) View.GONE else View.VISIBLE
        }
    }
}
