/*
 * Binds a live game's at-bat to its child views and hands the field info to the field view.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.model.baseball.BaseballLive
import com.pelrorex.schedules.library.ui.game.BaseballFieldView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/** The current at-bat: batter, pitcher, and the field with the count and runners. */
class GameBaseballAtBatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun bind(status: BaseballLive) {
        // A missing batter or pitcher leaves only the "AB: " or "P: " label.
        findViewById<TextView>(R.id.batterView).text = "AB: " + (status.batter ?: "")
        findViewById<TextView>(R.id.pitcherView).text = "P: " + (status.pitcher ?: "")
        findViewById<BaseballFieldView>(R.id.fieldView).updateField(status.fieldInfo)
    }
}
