/*
 * Hosts the game list under a custom toolbar. onCreate installs the toolbar as the action bar with
 * its own title hidden, so titles go through setActionBarTitle into a separate text view. The list
 * fragment is added only on a fresh start, since the fragment manager restores it after a
 * recreation. The menu opens the teams and standings screens, and showGame opens one game.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelrorex.schedules.library.format.animateTextChange
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** The game list under a toolbar with the day and the previous and next arrows. */
class MainActivity : SportsActivity() {
    override fun getLayoutId() = R.layout.activity_main

    /**
     * Overrides the base class's null default with this layout's coordinator.
     */
    override fun getCoordinatorLayout() = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        updateToolbar()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, GameListFragment()).commit()
        }
    }

    fun setActionBarTitle(title: CharSequence, animate: Boolean) {
        val view = findViewById<TextView>(R.id.toolbarTitle)
        // The caller decides whether the change is animated or set at once.
        if (animate) view.animateTextChange(title) else view.text = title
    }

    /** The toolbar takes the theme's colour. */
    fun updateToolbar() {
        // Reads the theme on each call, so calling this again after a theme change repaints the
        // bar.
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Settings.get.theme.color)
    }

    fun showGame(game: Game) {
        startActivity(GameActivity.intent(this, game))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both screens open on top of this one. TeamListActivity finishes after a choice,
            // which brings the user back here.
            R.id.menuTeams -> startActivity(Intent(this, TeamListActivity::class.java))
            R.id.menuStandings -> startActivity(Intent(this, StandingsActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
