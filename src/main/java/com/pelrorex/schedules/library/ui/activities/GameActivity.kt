/*
 * Shows one game in three tabs and keeps it current while the screen is in front. onCreate finds
 * the game by the id extra and closes the screen if the game is gone. onResume starts a timer
 * whose ticks may fetch the schedule in the lifecycle scope, and a schedule refresh event swaps in
 * the new Game and passes it on as a game update. The timer runs from onResume to onPause, and the
 * listener registration lasts from onCreate to onDestroy.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.format.setTabLayoutBackground
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.ui.fragments.game.GameMatchupFragment
import com.pelrorex.schedules.library.ui.fragments.game.GamePlaysFragment
import com.pelrorex.schedules.library.ui.fragments.game.GamePlaysFragment2
import com.pelrorex.schedules.library.utils.AppLogger
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

/**
 * A game: the Matchup, Plays and Scoring tabs. A new schedule updates the tabs' game; while the
 * game is on, the schedule is fetched again.
 */
class GameActivity : SportsActivity(), AppNotification.ScheduleListener {
    /**
     * Set once onCreate finds the game, and replaced in onScheduleRefresh. Reading it before
     * onCreate sets it throws.
     */
    lateinit var game: Game
        private set

    /**
     * The order matters: a tab's position here is the index that showTab maps to a fragment.
     */
    private val tabIds = intArrayOf(R.id.tabMatchup, R.id.tabPlays, R.id.tabScoring)
    private val scope = ApiLifecycleScope()
    /**
     * Null until the first onResume. A cancelled Timer can't be scheduled again, so onResume
     * always makes a new one.
     */
    private var refreshTimer: Timer? = null

    override fun getLayoutId() = R.layout.activity_game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without the extra reads id 0. An unknown id finishes the activity and returns
        // before anything reads game.
        game = GameRepository.getGame(intent.getIntExtra(GAME_ID, 0)) ?: run {
            finish()
            return
        }
        title = "${game.awayTeamName} @ ${game.homeTeamName}"
        findViewById<View>(R.id.tabLayout).setTabLayoutBackground()
        tabIds.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { showTab(index) } }
        // After a recreation the fragment manager restores the shown fragment, so only a fresh
        // start picks the first tab.
        if (savedInstanceState == null) showTab(0)
        // Registered only after game is set, because onScheduleRefresh reads game.id.
        AppNotification.register(this)
        lifecycle.addObserver(scope)
    }

    override fun onPause() {
        refreshTimer?.cancel()
        super.onPause()
    }

    /** First fetch after 500 ms, then every 15 s, as the game list polls; cancelled in onPause. */
    override fun onResume() {
        super.onResume()
        // Cancels any timer left from before, so two pollers never run at once.
        refreshTimer?.cancel()
        // The ticks run on the timer's own thread. fetchSchedule only checks state there and hands
        // the work to the main-dispatcher scope.
        refreshTimer = Timer("game", false).apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    fetchSchedule()
                }
            }, 500, 15000)
        }
    }

    /** Only while the game is on or starts within 5 minutes, and is not finished. */
    private fun fetchSchedule() {
        // Checked on every tick. For a start at 19:00, ticks from 18:55 on fetch until the game is
        // complete or cancelled. AppLogger.enabled() must also be true for any fetch to happen.
        if (AppLogger.enabled() && !game.isCompleteOrCancelled() && game.start.minusMinutes(5).isBeforeNow) {
            // Runs on the main dispatcher; the scope cancels it if the activity is destroyed in
            // the middle of a fetch.
            scope.launch { Sports.fetchAndUpdateSchedule("GameActivity") }
        }
    }

    override fun onDestroy() {
        // Pairs with register in onCreate. Until this call the listener set holds a reference to
        // the activity.
        AppNotification.unregister(this)
        super.onDestroy()
    }

    private fun showTab(index: Int) {
        // Each tap builds a new fragment, even for the tab already shown. Every index past 1 goes
        // to the scoring tab.
        val fragment = when (index) {
            0 -> GameMatchupFragment.create(game)
            1 -> GamePlaysFragment.create(game)
            else -> GamePlaysFragment2.newInstance(game)
        }
        supportFragmentManager.beginTransaction().replace(R.id.gameContainer, fragment).commit()
        // Marks only the chosen tab as selected and clears the other two.
        tabIds.forEachIndexed { i, id -> findViewById<TextView>(id).isSelected = i == index }
    }

    override fun onScheduleRefresh() {
        // Null when the new schedule lacks the game, and the old Game is then kept. Otherwise the
        // new copy is stored and sent to every GameUpdateListener.
        GameRepository.getGame(game.id)?.let {
            game = it
            AppNotification.updateGame(it)
        }
    }

    override fun onDateReset() {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.game, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menuNotifications) return super.onOptionsItemSelected(item)
        NotificationActivity.startForGame(game, this)
        return true
    }

    companion object {
        private const val GAME_ID = "gid"

        /**
         * The extra's key matches the "gid" extra that SplashActivity reads from its own launch
         * intent.
         */
        fun intent(context: Context, game: Game): Intent = Intent(context, GameActivity::class.java).putExtra(GAME_ID, game.id)
    }
}
