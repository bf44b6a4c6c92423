/*
 * Shows a game's matchup: a header built from bowl, stadium, weather blurb and odds line, a
 * broadcast line with TV and radio icons, and two player stats tables switched by a toggle.
 * onViewCreated takes the game from the hosting GameActivity, wires the tables and toggle, runs
 * refresh and then registers for game updates. Each update replaces the game and reruns refresh,
 * which rebuilds every section from the current game. The listener is removed in onDestroyView.
 */
package com.pelrorex.schedules.library.ui.fragments.game

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View

import com.pelrorex.schedules.library.format.SpanUtils
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.ToggleView
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.schedules.library.ui.stats.StatsScrollingTable
import com.pelrorex.schedules.library.ui.views.OnToggleListener
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import kotlinx.android.synthetic.main.fragment_game_matchup.*

class GameMatchupFragment : BaseFragment(), AppNotification.GameUpdateListener {

    companion object {
        /**
         * The game set here is later replaced in onViewCreated by the hosting GameActivity's game.
         */
        fun create(game: Game): GameMatchupFragment {
            val fragment = GameMatchupFragment()
            fragment.game = game
            return fragment
        }
    }

    override val layoutId = R.layout.fragment_game_matchup

    // Reading it before create or onViewCreated assigns it throws, and every update method reads
    // it.
    private lateinit var game: Game

    // Assigned in onViewCreated from the included layouts, and used only through ?. calls.
    private var awayStatsTable: StatsScrollingTable? = null
    private var homeStatsTable: StatsScrollingTable? = null

    // Hides the channel view when tv and radio are both null or blank. Otherwise it builds one
    // line per present source, tv first, each starting with "a " and given an icon span at that
    // line's start offset.
    private fun updateBroadcastInfo() {
        if (game.tv.isNullOrBlank() && game.radio.isNullOrBlank()) {
            channelView?.visibility = View.GONE
            return
        }
        val builder = SpannableStringBuilder()

        if (!game.tv.isNullOrBlank()) {
            builder.append("a ").append(game.tv)
            SpanUtils.setIconSpan(builder, R.drawable.icon_tv, 0)
        }
        if (!game.radio.isNullOrBlank()) {
            // Start offset of the radio line. Example: a 3-character tv value gives "a " plus 3
            // characters, length 5; the newline makes it 6, and iconStart moves from 5 to 6, the
            // first character after the break. With no tv line it stays 0 and no newline is added.
            var iconStart = builder.length
            if (iconStart > 0) {
                builder.append("\n")
                iconStart++
            }
            builder.append("a ").append(game.radio)
            SpanUtils.setIconSpan(builder, R.drawable.icon_radio, iconStart)
        }
        channelView?.text = builder
        channelView?.visibility = View.VISIBLE
    }

    // Upper left joins bowl, stadium and weather blurb in that order, one per line, skipping nulls
    // and not adding a break after blank text. Example: null bowl, stadium "Park" and blurb
    // "Sunny" give "Park\nSunny". Upper right shows the odds line, or is hidden when it is blank.
    private fun updateHeaderText() {
        val oddsInfo = game.oddsDisplayLine
        val weather = game.listPreview?.weather
        val stadiumName = game.stadium

        var leftString = game.bowl ?: ""
        if (stadiumName != null) {
            leftString = if (leftString.isBlank()) {
                stadiumName
            } else {
                "$leftString\n$stadiumName"
            }
        }

        if (!oddsInfo.isBlank()) {
            upperRightTextView?.text = oddsInfo
            upperRightTextView?.visibility = View.VISIBLE
        } else {
            upperRightTextView?.visibility = View.GONE
        }

        val blurb = weather?.blurb
        if (blurb != null) {
            leftString = if (leftString.isBlank()) {
                blurb
            } else {
                "$leftString\n$blurb"
            }
        }

        if (leftString.isBlank()) {
            upperLeftTextView?.visibility = View.GONE
        } else {
            upperLeftTextView?.text = leftString
            upperLeftTextView?.visibility = View.VISIBLE
        }
    }

    // Can run any number of times. Tables only get non-null stats, so a null list leaves a table's
    // earlier stats in place.
    fun refresh() {
        updateHeaderText()
        updateBroadcastInfo()

        game.preview?.awayPlayerStats?.let {
            awayStatsTable?.setStats(it)
        }
        game.preview?.homePlayerStats?.let {
            homeStatsTable?.setStats(it)
        }
        updateEmptyState(game.preview?.awayPlayerStats.isNullOrEmpty())
    }

    override fun onGameUpdated(game: Game) {
        this.game = game
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by another activity.
        this.game = (activity as GameActivity).game

        // The first matching case wins: cancelled or postponed, then preseason, then the default
        // message.
        emptyView.setText(when {
            game.isCancelledOrPostponed -> R.string.empty_string
            game.isPreseason -> R.string.game_empty_matchup_preseason
            else -> R.string.game_empty_matchup_mlb
        })
        homeStatsTable = homeStatsTableIncl as StatsScrollingTable
        awayStatsTable = awayStatsTableIncl as StatsScrollingTable
        // Starts visible to match the toggle, which is set up with awayToggle selected.
        awayStatsTable?.visibility = View.VISIBLE
        homeToggle.setText(game.homeTeamName)
        awayToggle.setText(game.awayTeamName)
        // Shows only the table that matches the selected toggle; an id matching neither toggle
        // hides both tables.
        toggleLayout.setup(awayToggle.id, object : OnToggleListener {
            override fun onToggle(v: ToggleView) {
                homeStatsTable?.visibility = if (v.id == R.id.homeToggle) View.VISIBLE else View.GONE
                awayStatsTable?.visibility = if (v.id == R.id.awayToggle) View.VISIBLE else View.GONE
            }
        })
        // The first content comes from the activity's game; later changes arrive through
        // onGameUpdated.
        refresh()
        AppNotification.Notifier.addListener(this)
    }

    override fun onDestroyView() {
        // Pairs with addListener in onViewCreated, so each view lifetime registers once.
        AppNotification.Notifier.removeListener(this)
        super.onDestroyView()
    }

    // The empty view is shown exactly when the stats layout and toggle are hidden.
    private fun updateEmptyState(isEmpty: Boolean) {
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        statsLayout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        toggleLayout?.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
