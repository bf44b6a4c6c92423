/*
 * Builds a standings table in code from a group's rows and re-creates every row on each bind.
 */
package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.util.AttributeSet
import android.widget.TableLayout
import android.widget.TextView
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.StandingsGroup
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.stats.addTextRow

/** A standings group: its name, then a row per team in order with W, L, PCT and GB; the given team's row is marked. */
class StandingsTable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TableLayout(context, attrs) {
    fun bindStandings(standings: StandingsGroup, team: Team?) {
        removeAllViews()
        // Column 0, the team name, takes the spare width.
        setColumnStretchable(0, true)
        addTextRow(listOf(standings.name, "W", "L", "PCT", "GB"), 4, bold = true)
        standings.rows.forEach {
            // Matched by id; a null team marks no row.
            val marked = team != null && it.teamId == team.id
            val row = addTextRow(listOf(it.team?.nameModified ?: "", it.wins.toString(), it.losses.toString(),
                it.winningPercentage, standings.gamesBehind(it)), 4, bold = marked)
            if (marked) {
                row.isSelected = true
                // Every cell of the marked row takes the theme colour. The cast holds because
                // addTextRow adds only TextViews.
                for (i in 0 until row.childCount) (row.getChildAt(i) as TextView).setTextColor(Settings.get.theme.color)
            }
        }
    }
}
