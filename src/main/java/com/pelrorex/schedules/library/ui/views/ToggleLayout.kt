/*
 * Makes its ToggleView children act as a single-choice group: setup selects the child whose id
 * matches, and each click selects the clicked child, clears the others and then tells the
 * listener.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import com.pelrorex.schedules.library.ui.ToggleView

interface OnToggleListener {
    fun onToggle(v: ToggleView)
}

/** A row of ToggleViews of which one is selected at a time. */
class ToggleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun setup(selectedId: Int, listener: OnToggleListener) {
        val toggles = children.filterIsInstance<ToggleView>().toList()
        toggles.forEach { toggle ->
            toggle.isSelected = toggle.id == selectedId
            toggle.setOnClickListener {
                // The check compares identity, so only the clicked view stays selected.
                toggles.forEach { it.isSelected = it === toggle }
                listener.onToggle(toggle)
            }
        }
    }
}
