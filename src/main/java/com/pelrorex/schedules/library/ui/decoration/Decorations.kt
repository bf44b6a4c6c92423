/*
 * Row spacing for RecyclerViews, applied as item offsets.
 */
package com.pelrorex.schedules.library.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.utils.DimensionUtils

/** `spacing` between rows, `edge` above the first and below the last. */
class GameSpacingDecoration(private val spacing: Int, private val edge: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With spacing 8 and edge 16 in a list of 3 rows: row 0 gets top 16, rows 1 and 2 get top
        // 8, and row 2 also gets bottom 16. A row being removed reports position -1 and gets the
        // plain spacing.
        outRect.top = if (position == 0) edge else spacing
        outRect.bottom = if (position == state.itemCount - 1) edge else 0
    }
}

/** A small gap below each row. */
class ItemSpacingDecoration(private val spacing: Int = DimensionUtils.dp(2)) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spacing
    }
}
