package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports

/** A section title of the game list. */
class GameSectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setTitle(title: String) {
        text = title
    }
}

/** The teams without a game. */
class ByeTeamsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setTeams(teams: List<Int>) {
        text = "Bye: " + teams.mapNotNull { Sports.teamMap[it]?.nameModified }.joinToString(", ")
    }
}

/** A team's week without a game, in the team's list. */
class TeamByeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun bindTeamId(teamId: Int) {
        text = (Sports.teamMap[teamId]?.nameModified ?: "") + " bye"
    }
}
