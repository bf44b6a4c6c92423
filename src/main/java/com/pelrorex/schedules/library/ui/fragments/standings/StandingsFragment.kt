/*
 * Draws one standings table from Sports.standings, picked by position, and passes an optional team
 * to the table. newInstance stores the position and the team id in arguments, and onCreate reads
 * them back when the fragment is recreated. updateTable runs after view creation, on every start
 * and on team updates. Listeners are registered from onStart until onStop.
 */
package com.pelrorex.schedules.library.ui.fragments.standings

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.schedules.library.ui.standings.StandingsTable
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

@LayoutRes private val layoutResId: Int = R.layout.fragment_standings_child

class StandingsFragment : BaseFragment(),
        AppNotification.ScoreUpdateListener, AppNotification.TeamUpdateListener {
    companion object Factory {
        fun newInstance(position: Int, team: Team? = null) =
                StandingsFragment().apply {
                    // A null team is stored as id 0, which onCreate then looks up in
                    // Sports.teamMap.
                    arguments = Bundle().apply { putInt(ARG_POSITION, position); putInt(ARG_TEAM, team?.id ?: 0) }
                    this.setTeam(team)
                    this.setPosition(position)
                }

        /**
         * Position -1 with a team is turned into 0 by updateTable.
         */
        fun newInstance(team: Team) = newInstance(-1, team)

        private const val ARG_POSITION = "position"
        private const val ARG_TEAM = "team"
    }

    private var team: Team? = null
    private var position: Int = 0

    fun setTeam(team: Team?) {
        this.team = team
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    override fun updateTable() {
        val standings = Sports.standings ?: return
        // For example, newInstance(team) stores -1, and this turns it into 0 so that the first
        // table is shown.
        if (team != null && position == -1)
            position = 0
        // With three tables, position 3 or any negative position returns without drawing.
        if (position < 0 || position >= standings.size)
            return
        // Before onViewCreated, or after the view is destroyed, there is nothing to bind.
        view ?: return

        val table = view!!.findViewById<StandingsTable>(R.id.standingsTable)
        table?.bindStandings(standings[position], team)
    }

    override fun onTeamUpdated() {
        updateTable()
    }

    override fun layoutResource() = layoutResId

    /**
     * A fragment that the system recreates takes its position and team back from its arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) arguments?.run {
            setPosition(getInt(ARG_POSITION))
            setTeam(Sports.teamMap[getInt(ARG_TEAM)])
        }
    }

    /**
     * Listeners are active only between onStart and onStop. Updates while stopped are skipped, so
     * each start draws the current state.
     */
    override fun onStart() {
        super.onStart()

        AppNotification.Notifier.register(this)
        updateTable()
    }

    override fun onStop() {
        AppNotification.Notifier.unregister(this)

        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateTable()
    }
}
