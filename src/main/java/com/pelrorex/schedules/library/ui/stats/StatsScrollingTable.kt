/*
 * Builds text tables in code. addTextRow adds a row of padded cells to any TableLayout.
 * StatsScrollingTable puts one such table in a horizontal scroller so a wide set of stats can
 * scroll sideways.
 */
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

/** Adds a row of text cells, bold ones for a header. */
fun TableLayout.addTextRow(cells: List<String>, verticalPaddingDp: Int, bold: Boolean = false): TableRow =
    TableRow(context).also { row ->
        cells.forEach { cell ->
            row.addView(TextView(context).apply {
                text = cell
                // 6 dp on each side, and the given dp above and below.
                setPadding(DimensionUtils.dp(6), DimensionUtils.dp(verticalPaddingDp), DimensionUtils.dp(6), DimensionUtils.dp(verticalPaddingDp))
                // Bolds the cell's current typeface instead of replacing its family.
                if (bold) setTypeface(typeface, Typeface.BOLD)
            })
        }
        addView(row)
    }

/** The players' stats: a header row of the stat names, then a row per player. */
class StatsScrollingTable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val table = TableLayout(context).also { addView(it) }

    fun setStats(list: List<PlayerStats>) {
        table.removeAllViews()
        // Stat names come from the first player only, and an empty list leaves the table empty.
        // The other players' stats are placed in that same order, and a player with more stats
        // adds cells past the header.
        val names = list.firstOrNull()?.stats?.map { it.first } ?: return
        // The blank first cell sits over the column of player names.
        table.addTextRow(listOf("") + names, 2, bold = true)
        list.forEach { player -> table.addTextRow(listOf(player.name) + player.stats.map { it.second }, 2) }
    }
}
