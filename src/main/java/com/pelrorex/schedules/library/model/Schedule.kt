package com.pelrorex.schedules.library.model

import org.joda.time.LocalDate
import org.json.JSONObject

/**
 * The schedule the server sends: teams, conferences, divisions, standings and games. A malformed
 * text throws a JSONException.
 */
class Schedule(val json: String) {
    private val o = JSONObject(json)
    val seasonStart: LocalDate? = o.stringOrNull("seasonStart")?.let { LocalDate.parse(it) }
    val seasonEnd: LocalDate? = o.stringOrNull("seasonEnd")?.let { LocalDate.parse(it) }
    val teams = o.getJSONArray("teams").mapObjects { Team(it) }
    val conferences = o.optJSONArray("conferences").mapObjects { Conference(it) }
    val divisions = o.optJSONArray("divisions").mapObjects { Division(it) }
    val standings = Standings(o.optJSONArray("standings").mapObjects { StandingsGroup(it) })
    val games = o.getJSONArray("games").mapObjects { Game(it) }
}
