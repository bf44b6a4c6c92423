package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import org.json.JSONObject
import java.util.Locale

class StandingsRow(o: JSONObject) {
    val teamId = o.getInt("teamId")
    val wins = o.getInt("wins")
    val losses = o.getInt("losses")
    val team: Team? get() = Sports.teamMap[teamId]

    /** E.g. ".556". */
    val winningPercentage: String
        get() = String.format(Locale.US, "%.3f", if (wins + losses == 0) 0.0 else wins.toDouble() / (wins + losses)).removePrefix("0")
}

/** A group of the standings, e.g. a division, with its teams in order. */
class StandingsGroup(o: JSONObject) {
    val name: String = o.getString("name")
    val rows = o.getJSONArray("teams").mapObjects { StandingsRow(it) }

    /** Games behind the group's leader, "-" for the leader. */
    fun gamesBehind(row: StandingsRow): String {
        val leader = rows.maxByOrNull { it.wins - it.losses } ?: return "-"
        val behind = (leader.wins - row.wins + row.losses - leader.losses) / 2.0
        return if (behind <= 0) "-" else if (behind % 1.0 == 0.0) behind.toInt().toString() else behind.toString()
    }
}

class Standings(groups: List<StandingsGroup>) : List<StandingsGroup> by groups {
    /** The team's place in its group, from 1, or null. */
    fun rankFor(team: Team): Int? {
        for (group in this) {
            val index = group.rows.indexOfFirst { it.teamId == team.id }
            if (index >= 0) return index + 1
        }
        return null
    }
}
