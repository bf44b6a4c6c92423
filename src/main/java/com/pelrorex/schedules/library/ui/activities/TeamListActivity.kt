/*
 * Lists the teams so the user can choose the game list's filter. A tap sets GameFilter.all and
 * closes the screen.
 */
package com.pelrorex.schedules.library.ui.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** The teams: a tap shows one team's games, the first row all games, a bell the team's notifications. */
class TeamListActivity : SportsActivity() {
    override fun getLayoutId() = R.layout.activity_team_list

    override fun onResume() {
        super.onResume()
        val list: LinearLayout = findViewById(R.id.teamList)
        // The list is rebuilt in every onResume. Clearing it first keeps rows from piling up on
        // each return.
        list.removeAllViews()
        addRow(list, getString(R.string.all_teams)) { GameFilter.all = emptyList() }
        // Sorted by full name, after the all-teams row, which stays first.
        Sports.teamMap.values.sortedBy { it.fullName }.forEach { team ->
            addRow(list, team.fullName) {
                GameFilter.all = listOf(GameFilter(GameFilterType.team, team.id))
            }.findViewById<View>(R.id.teamNotifications).apply {
                visibility = View.VISIBLE
                setOnClickListener { NotificationActivity.startForTeam(team, this@TeamListActivity) }
            }
        }
    }

    private fun addRow(list: LinearLayout, name: String, choose: () -> Unit): View {
        // Inflated with the list as the parent for layout params but not attached; addView
        // attaches it.
        val row = LayoutInflater.from(this).inflate(R.layout.view_team_row, list, false)
        row.findViewById<TextView>(R.id.teamName).text = name
        row.setOnClickListener {
            choose()
            finish()
        }
        list.addView(row)
        return row
    }
}
