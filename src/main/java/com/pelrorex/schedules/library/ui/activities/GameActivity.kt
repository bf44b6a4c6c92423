package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.pelrorex.schedules.library.format.setTabLayoutBackground
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.ui.fragments.game.GameMatchupFragment
import com.pelrorex.schedules.library.ui.fragments.game.GamePlaysFragment
import com.pelrorex.schedules.library.ui.fragments.game.GamePlaysFragment2
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** A game: the Matchup, Plays and Scoring tabs. A new schedule updates the tabs' game. */
class GameActivity : SportsActivity(), AppNotification.ScheduleListener {
    lateinit var game: Game
        private set

    private val tabIds = intArrayOf(R.id.tabMatchup, R.id.tabPlays, R.id.tabScoring)

    override fun getLayoutId() = R.layout.activity_game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        game = GameRepository.getGame(intent.getIntExtra(GAME_ID, 0)) ?: run {
            finish()
            return
        }
        title = "${game.awayTeamName} @ ${game.homeTeamName}"
        findViewById<View>(R.id.tabLayout).setTabLayoutBackground()
        tabIds.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { showTab(index) } }
        if (savedInstanceState == null) showTab(0)
        AppNotification.register(this)
    }

    override fun onDestroy() {
        AppNotification.unregister(this)
        super.onDestroy()
    }

    private fun showTab(index: Int) {
        val fragment = when (index) {
            0 -> GameMatchupFragment.create(game)
            1 -> GamePlaysFragment.create(game)
            else -> GamePlaysFragment2.newInstance(game)
        }
        supportFragmentManager.beginTransaction().replace(R.id.gameContainer, fragment).commit()
        tabIds.forEachIndexed { i, id -> findViewById<TextView>(id).isSelected = i == index }
    }

    override fun onScheduleRefresh() {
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

        fun intent(context: Context, game: Game): Intent = Intent(context, GameActivity::class.java).putExtra(GAME_ID, game.id)
    }
}
