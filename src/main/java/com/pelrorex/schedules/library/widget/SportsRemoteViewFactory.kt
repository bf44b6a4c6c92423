/*
 * Supplies the rows of a home-screen widget list, one row per game on the current sport day's
 * schedule. onCreate either binds the list at once or, when the schedule is not loaded yet,
 * fetches it on a background coroutine and then asks the widget host to reload the list.
 * onDataSetChanged loads and sorts the day's games. getViewAt then builds each row through
 * bindGame, which hands the work to bindTeam, bindRightStatus, and then to either the live status
 * line or bindBottomStatus. SportsWidgetProvider also calls the companion's loadGames and
 * hasUpcomingGame, and loadGames updates the shared today date that the provider's header reads.
 */
package com.pelrorex.schedules.library.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.format.formatMonthDayDOWShort
import com.pelrorex.schedules.library.format.formatMonthDayDOWTimeShort
import com.pelrorex.schedules.library.format.formatTime
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.LocalDate

class SportsRemoteViewFactory(private val context: Context, intent: Intent?) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Replaced as a whole by onDataSetChanged. getCount, getViewAt and getItemId all read it, so
     * every position refers to the sorted order.
     */
    private var games: List<Game> = emptyList()
    /**
     * These three values are each picked once, when the factory is built, from a dark and a light
     * resource.
     */
    private val highlightColor: Int = Util.themeColor(R.color.game_status_highlight_dark, R.color.game_status_highlight_light)
    private val tvIconRes: Int = Util.themeResource(R.drawable.icon_tv_dark, R.drawable.icon_tv_light)
    private val radioIconRes: Int = Util.themeResource(R.drawable.icon_radio_dark, R.drawable.icon_radio_light)

    init {
        intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    }

    /**
     * When the database is loaded, the list is bound synchronously. Otherwise the coroutine runs
     * without being awaited, so getCount stays 0 and the empty view shows until onCreateLoad has
     * finished.
     */
    override fun onCreate() {
        Log.i(TAG, "onCreate, isDatabaseLoaded? " + Sports.isDatabaseLoaded)
        if (!Sports.isDatabaseLoaded) {
            CoroutineScope(Dispatchers.Default).launch {
                onCreateLoad()
            }
        } else {
            onDataSetChanged()
        }
    }

    /**
     * Fetches the schedule when none is loaded yet (a failed fetch is only logged), fills the list
     * and has the widget redraw it.
     */
    private suspend fun onCreateLoad() {
        // Checked again because the database may have been loaded between onCreate and this
        // coroutine running.
        if (!Sports.isDatabaseLoaded) {
            Sports.fetchAndUpdateSchedule(TAG)
        }
        // onDataSetChanged fills games here, but the host still holds its old empty rows.
        // notifyAppWidgetViewDataChanged makes it reload and redraw every widget instance of the
        // provider.
        onDataSetChanged()
        val awm = AppWidgetManager.getInstance(context)
        awm.notifyAppWidgetViewDataChanged(awm.getAppWidgetIds(ComponentName(context, SportsWidgetProvider::class.java)), R.id.listView)
    }

    override fun onDataSetChanged() {
        // The logged size is that of the previous list, since games is reassigned afterwards.
        Log.w(TAG, "onDataSetChanged " + games.size)
        this.games = loadGames().let {
                // Every key sorts false before true, so live games come first, then unfinished,
                // non-postponed and non-cancelled ones, then by day, fixed times before TBD, then
                // start, and id as the final tie-break. Example: a finished game, a TBD game, a 7
                // pm game and a live game, all on one day, end up ordered live, 7 pm, TBD,
                // finished.
                it.sortedWith(compareBy<Game> { game -> !game.isLive }
                    .thenBy { game -> game.isComplete }
                    .thenBy { game -> game.isPostponed }
                    .thenBy { game -> game.isCancelled }
                    .thenBy { game -> game.startDay }
                    .thenBy { game -> game.isTimeTBD }
                    .thenBy { game -> game.start }
                    .thenBy { game -> game.id })
            }
    }

    override fun onDestroy() {}
    override fun getCount(): Int {
        return games.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(SportsApp.appContext.packageName, getLayoutRes())
        // A position past the end, for example after the list shrank, gets an unbound row in the
        // current layout.
        if (position > games.size - 1) {
            return rv
        }

        val game = games[position]
        bindGame(rv, game)
        // The fill-in intent adds only the "gid" extra. The host merges it into the template
        // PendingIntent that SportsWidgetProvider sets on R.id.listView, so a tap broadcasts
        // ACTION_GAME_TAP with this game's id.
        val extras = Bundle()
        extras.putInt("gid", game.id)
        val fillIn = Intent()
        fillIn.putExtras(extras)
        rv.setOnClickFillInIntent(R.id.container, fillIn)

        return rv
    }

    override fun getLoadingView(): RemoteViews {
        Log.i(TAG, "getLoadingView?")
        return RemoteViews(SportsApp.appContext.packageName, getLayoutRes())
    }

    /**
     * The layout is chosen on every call from Sports.isDarkTheme, so rows follow the theme as it
     * is when each row is built.
     */
    fun getLayoutRes() : Int {
        return if (Sports.isDarkTheme) R.layout.widget_game_dark else R.layout.widget_game_light
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * hasStableIds is true, so each game id must be unique within the list. A position past the
     * end, as in getViewAt, gets -1.
     */
    override fun getItemId(position: Int): Long {
        return games.getOrNull(position)?.id?.toLong() ?: -1L
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * The host reuses rows, so the field layouts, status texts and winner triangles are reset
     * first. Otherwise values from a previous game would remain.
     */
    private fun bindGame(rv: RemoteViews, g: Game) {
        val home = g.homeTeam
        val away = g.awayTeam
        rv.setViewVisibility(R.id.baseball_field_layout, View.GONE)
        rv.setViewVisibility(R.id.football_field_layout, View.GONE)

        rv.setTextViewText(R.id.status_bottom, "")
        rv.setTextViewText(R.id.status_right, "")
        rv.setViewVisibility(R.id.home_triangle, View.GONE)
        rv.setViewVisibility(R.id.away_triangle, View.GONE)
        // When either team is missing, the row shows "--" names and blank scores and skips the
        // rest of the binding.
        if (home == null || away == null) {
            rv.setTextViewText(R.id.away_name, "--")
            rv.setTextViewText(R.id.home_name, "--")
            rv.setTextViewText(R.id.away_score, "")
            rv.setTextViewText(R.id.home_score, "")
            return
        }

        // Both colours come from the light resources, with no theme check.
        val statusColor = ContextCompat.getColor(context, R.color.game_status_light)
        val recordColor = ContextCompat.getColor(context, R.color.game_record_light)

        bindTeam(home, g, rv, recordColor, true)
        bindTeam(away, g, rv, recordColor, false)
        bindRightStatus(g, rv, context)
        // Resets the size to 13sp because bindBottomStatus shrinks it to 12sp for TV or radio
        // rows.
        rv.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 13f)

        var bottomStatusBound = false
        if (g.isLive) {
            rv.setTextViewText(R.id.home_score, if(g.hideScores()) "" else (g.homeScore.toString()))
            rv.setTextViewText(R.id.away_score, if(g.hideScores()) "" else (g.awayScore.toString()))
            // A live game without baseballLive returns here, so neither a field nor a bottom
            // status is bound.
            if (g.baseballLive == null) return
        } else if (g.isComplete && !g.hideScores()) {
            val homeScore = g.homeScore
            val awayScore = g.awayScore
            rv.setTextViewText(R.id.home_score, homeScore.toString())
            rv.setTextViewText(R.id.away_score, awayScore.toString())
            if (homeScore > awayScore) {
                rv.setViewVisibility(R.id.home_triangle, View.VISIBLE)
            } else if (homeScore < awayScore) {
                rv.setViewVisibility(R.id.away_triangle, View.VISIBLE)
            }
        } else {
            rv.setTextViewText(R.id.home_score, "")
            rv.setTextViewText(R.id.away_score, "")
        }

        // The baseball field is only shown for live games
        if (g.isLive) {
            g.baseballLive?.let {
                rv.setViewVisibility(R.id.baseball_field_layout, View.VISIBLE)
                rv.setTextViewText(R.id.field_top_status, it.fieldInfo?.inning ?: "")
                rv.setTextViewText(R.id.field_bottom_status, it.fieldInfo?.count ?: "")
                rv.setViewVisibility(R.id.base_1, if (it.fieldInfo?.runnerOnFirst == true) View.VISIBLE else View.GONE)
                rv.setViewVisibility(R.id.base_2, if (it.fieldInfo?.runnerOnSecond == true) View.VISIBLE else View.GONE)
                rv.setViewVisibility(R.id.base_3, if (it.fieldInfo?.runnerOnThird == true) View.VISIBLE else View.GONE)
                // A delayed game shows its ticker in the highlight colour. Otherwise a non-blank
                // statusLine1 shows in the status colour. When neither is bound, bindBottomStatus
                // runs below.
                if (g.isDelayed) {
                    bindStatusLine(it.ticker, rv, highlightColor)
                    bottomStatusBound = true
                } else if (!it.statusLine1.isNullOrBlank()) {
                    bindStatusLine(it.statusLine1, rv, statusColor)
                    bottomStatusBound = true
                }
            }
        }

        if (!bottomStatusBound) {
            bindBottomStatus(g, recordColor, rv)
        }
    }

    /**
     * Passes icon 0, which bindStatus treats as "no icon".
     */
    private fun bindStatusLine(txt: CharSequence?, rv: RemoteViews, color: Int) {
        bindStatus(txt, rv, color, 0)
    }

    /**
     * Blank or null text hides the whole bottom area. Only a positive icon resource id shows the
     * image.
     */
    private fun bindStatus(txt: CharSequence?, rv: RemoteViews, color: Int, icon: Int) {
        if (txt.isNullOrBlank()) {
            rv.setViewVisibility(R.id.status_bottom_layout, View.GONE)
        } else {
            rv.setViewVisibility(R.id.status_bottom_layout, View.VISIBLE)
            rv.setTextViewText(R.id.status_bottom, txt)
            rv.setTextColor(R.id.status_bottom, color)
            if (icon > 0) {
                rv.setViewVisibility(R.id.status_bottom_img, View.VISIBLE)
                rv.setImageViewResource(R.id.status_bottom_img, icon)
            } else {
                rv.setViewVisibility(R.id.status_bottom_img, View.GONE)
            }
        }
    }

    private fun bindTeam(t: Team, g: Game, rv: RemoteViews, recordColor: Int, isHome: Boolean) {
        // A missing rank or a rank of 0 gives no suffix. Example: rank 3 appends " (3)", and the
        // span covers those last 4 characters at 90% size.
        val teamRank = Sports.standings.rankFor(t) ?: 0
        val rank = if (teamRank > 0) " ($teamRank)" else ""
        val name = SpannableStringBuilder(t.nameModified)
        if (!TextUtils.isEmpty(rank)) {
            name.append(rank)
            name.setSpan(RelativeSizeSpan(0.9f), name.length - rank.length, name.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        rv.setViewVisibility(if (isHome) R.id.home_favorite else R.id.away_favorite, if (t.isFavorite) View.VISIBLE else View.GONE)
        rv.setTextViewText(if (isHome) R.id.home_name else R.id.away_name, name)

        // Do Logos
        val logoId = if (isHome) R.id.home_logo else R.id.away_logo
        val showLogos = Settings.get.showLogos
        // The logo is hidden when logos are turned off in Settings or the team has no positive
        // logo resource.
        if (showLogos && t.logoRes > 0) {
            rv.setImageViewResource(logoId, t.logoRes)
            rv.setViewVisibility(logoId, View.VISIBLE)
        } else {
            rv.setViewVisibility(logoId, View.GONE)
        }

    }

    /**
     * Finished, postponed and cancelled games hide the bottom area. Otherwise TV wins over radio:
     * with both enabled and both present, only the TV line and icon show at 12sp. With neither,
     * the area is hidden.
     */
    private fun bindBottomStatus(g: Game, color: Int, rv: RemoteViews) {
        var statusSet = false
        if (g.isComplete || g.isPostponed || g.isCancelled) {
            rv.setViewVisibility(R.id.status_bottom_layout, View.GONE)
            return
        }

        var tv = Settings.get.showTvInGameList
        if (tv && !g.tv.isNullOrEmpty()) {
            bindStatus(g.tv, rv, color, tvIconRes)
            statusSet = true
            rv.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 12f)
        }

        val radio = Settings.get.showRadioInGameList
        if (!statusSet && radio && !g.radio.isNullOrEmpty()) {
            bindStatus(g.radio, rv, color, radioIconRes)
            statusSet = true
            rv.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 12f)
        }

        rv.setViewVisibility(R.id.status_bottom_layout, if(statusSet) View.VISIBLE else View.GONE)
    }

    private fun bindRightStatus(g: Game, rv: RemoteViews, context: Context) {
        // Live games leave the right-hand status blank, because their state is shown elsewhere in
        // the row.
        if (g.isLive) {
            rv.setTextViewText(R.id.status_right, "")
            return
        }

        // LocalDate() is the device's current calendar date, not the companion's sport-day today.
        // Games on another day get the date added, for example "TBD" above a short date, or the
        // status text above the date.
        if (!g.startDay.isEqual(LocalDate())) {
            if (g.isTimeTBD) {
                rv.setTextViewText(R.id.status_right, "TBD\n" + g.start.formatMonthDayDOWShort())
            } else if (!g.isComplete && !g.isPostponed && !g.isCancelled) {
                rv.setTextViewText(R.id.status_right, g.start.formatMonthDayDOWTimeShort())
            } else {
                rv.setTextViewText(R.id.status_right, g.statusDisplay + "\n" + g.start.formatMonthDayDOWShort())
            }
        } else {
            if (g.isTimeTBD) {
                rv.setTextViewText(R.id.status_right, "TBD")
            } else if (!g.isComplete && !g.isPostponed && !g.isCancelled) {
                rv.setTextViewText(R.id.status_right, g.start.formatTime())
            } else {
                rv.setTextViewText(R.id.status_right, g.statusDisplay)
            }
        }
    }

    companion object {
        private const val TAG = "SportsRemoteViewFactory"
        /**
         * Read by SportsWidgetProvider for the header. It holds the plain calendar date until
         * loadGames first runs.
         */
        var today: LocalDate = LocalDate.now()

        fun loadGames(): List<Game> {
            try {
                // today is set before the repository call, so it changes even when loading then
                // fails.
                today = Sports.currentSportDate(LocalDate.now())
                return GameRepository.gamesForDay(today)
            } catch (e: Exception) {
                // Any failure is reported and an empty list is returned. The widget then shows its
                // empty view, and hasUpcomingGame returns false.
                Crashlytics.logException(e)
                return emptyList()
            }
        }

        fun hasUpcomingGame(games: List<Game>): Boolean {
            // True when any game that is not complete or cancelled starts within five minutes or
            // has already started. Example: for a 19:00 start at 18:56, 18:55 is before now, so
            // the result is true.
            return games.any { !it.isCompleteOrCancelled() && it.start.minusMinutes(5).isBeforeNow }
        }
    }
}
