package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.StandingsGroup
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.utils.DimensionUtils

/** A standings group: its name, then a row per team in order with W, L, PCT and GB; the given team's row is marked. */
class StandingsTable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TableLayout(context, attrs) {
    fun bindStandings(standings: StandingsGroup, team: Team?) {
        removeAllViews()
        setColumnStretchable(0, true)
        addView(row(listOf(standings.name, "W", "L", "PCT", "GB")).apply { mark(this, Typeface.BOLD, null) })
        standings.rows.forEach {
            val row = row(listOf(it.team?.nameModified ?: "", it.wins.toString(), it.losses.toString(), it.winningPercentage, standings.gamesBehind(it)))
            if (team != null && it.teamId == team.id) mark(row, Typeface.BOLD, Settings.get.theme.color)
            addView(row)
        }
    }

    private fun row(cells: List<String>) = TableRow(context).apply {
        cells.forEach { cell ->
            addView(TextView(context).apply {
                text = cell
                setPadding(DimensionUtils.dp(6), DimensionUtils.dp(4), DimensionUtils.dp(6), DimensionUtils.dp(4))
            })
        }
    }

    private fun mark(row: TableRow, style: Int, color: Int?) {
        for (i in 0 until row.childCount) (row.getChildAt(i) as TextView).let { cell ->
            cell.setTypeface(cell.typeface, style)
            color?.let { cell.setTextColor(it) }
        }
        row.isSelected = color != null
    }
}
