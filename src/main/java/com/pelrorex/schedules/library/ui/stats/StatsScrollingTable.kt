package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.pelrorex.schedules.library.model.PlayerStats
import com.pelrorex.schedules.library.utils.DimensionUtils

/** The players' stats: a header row of the stat names, then a row per player. */
class StatsScrollingTable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val table = TableLayout(context).also { addView(it) }

    fun setStats(list: List<PlayerStats>) {
        table.removeAllViews()
        val names = list.firstOrNull()?.stats?.map { it.first } ?: return
        table.addView(row(listOf("") + names, true))
        list.forEach { player -> table.addView(row(listOf(player.name) + player.stats.map { it.second }, false)) }
    }

    private fun row(cells: List<String>, header: Boolean) = TableRow(context).apply {
        cells.forEach { cell ->
            addView(TextView(context).apply {
                text = cell
                setPadding(DimensionUtils.dp(6), DimensionUtils.dp(2), DimensionUtils.dp(6), DimensionUtils.dp(2))
                if (header) setTypeface(typeface, Typeface.BOLD)
            })
        }
    }
}
