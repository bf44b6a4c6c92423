/*
 * Parses one game of the server's JSON and derives every status flag from the single private
 * status string. A missing status counts as "scheduled". Team objects and names are looked up in
 * Sports' current team map on every read, so a newly loaded schedule or a change to the long-name
 * setting is seen without parsing again.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.baseball.BaseballLive
import com.pelrorex.schedules.library.model.baseball.Plays
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.json.JSONObject

/**
 * One game of the schedule. `status` is one of scheduled, live, delayed, suspended, final,
 * postponed and cancelled.
 */
class Game(o: JSONObject) : GameListFragment.ListItem {
    /**
     * The id, start and team ids are required, and any of them missing throws JSONException.
     */
    val id = o.getInt("id")
    /** In the device's time zone. */
    val start = DateTime(o.getString("start"))
    /**
     * Computed from start on each read. It is the day Sports groups its game days by.
     */
    val startDay: LocalDate get() = start.toLocalDate()
    val homeTeamId = o.getInt("homeTeamId")
    val awayTeamId = o.getInt("awayTeamId")
    /**
     * optInt gives 0 for a missing score, so a missing score and a real zero look the same.
     */
    val homeScore = o.optInt("homeScore")
    val awayScore = o.optInt("awayScore")
    private val status = o.optString("status", "scheduled")
    /**
     * For example, status "final" with no statusDisplay shows "Final".
     */
    val statusDisplay: String = o.stringOrNull("statusDisplay") ?: status.replaceFirstChar { it.uppercase() }
    val isTimeTBD = o.optBoolean("timeTBD")
    val isPreseason = o.optBoolean("preseason")
    val tv = o.stringOrNull("tv")
    val radio = o.stringOrNull("radio")
    val stadium = o.stringOrNull("stadium")
    val bowl = o.stringOrNull("bowl")
    val oddsDisplayLine: String = o.stringOrNull("odds") ?: ""
    val listPreview = o.stringOrNull("weather")?.let { ListPreview(Weather(it)) }
    val preview = o.optJSONObject("preview")?.let { Preview(it) }
    val baseballLive = o.optJSONObject("live")?.let { BaseballLive(it) }
    /**
     * Reads baseballLive, so it must stay below that property, because initializers run in order.
     */
    val plays = o.optJSONObject("plays")?.let { Plays(it, baseballLive) }
    /**
     * Not part of the JSON. Each newly parsed game starts at false.
     */
    var hasShownCloseGameNotification = false

    /**
     * Null when the id is not in the loaded schedule. The name properties then give "".
     */
    val homeTeam: Team? get() = Sports.teamMap[homeTeamId]
    val awayTeam: Team? get() = Sports.teamMap[awayTeamId]
    val homeTeamName: String get() = homeTeam?.nameModified ?: ""
    val awayTeamName: String get() = awayTeam?.nameModified ?: ""

    /**
     * The JVM name avoids a clash with isLive(). A delayed game counts as live.
     */
    @get:JvmName("isLiveNow")
    val isLive get() = status == "live" || status == "delayed"
    fun isLive() = isLive
    val isDelayed get() = status == "delayed"
    fun isSuspended() = status == "suspended"
    val isComplete get() = status == "final"
    val isPostponed get() = status == "postponed"
    val isCancelled get() = status == "cancelled"
    val isCancelledOrPostponed get() = isCancelled || isPostponed
    fun isCompleteOrCancelled() = isComplete || isCancelledOrPostponed
    /**
     * A suspended or delayed game counts as started. A postponed or cancelled game does not.
     */
    val hasStarted get() = isLive || isComplete || isSuspended()

    /**
     * Reads the current settings on each call.
     */
    fun hideScores() = Settings.get.hideScores
}

class ListPreview(val weather: Weather?)

class Weather(val blurb: String?)

class Preview(o: JSONObject) {
    /**
     * A missing array gives null, not an empty list, because ?. skips mapObjects.
     */
    val awayPlayerStats = o.optJSONArray("awayPlayerStats")?.mapObjects { PlayerStats(it) }
    val homePlayerStats = o.optJSONArray("homePlayerStats")?.mapObjects { PlayerStats(it) }
}

/** A player's line: the name, then the stats in the order the server gives them. */
class PlayerStats(o: JSONObject) {
    val name: String = o.getString("name")
    /**
     * Values that are not strings, such as numbers, come back as their text.
     */
    val stats: List<Pair<String, String>> = o.getJSONObject("stats").let { s -> s.keys().asSequence().map { it to s.getString(it) }.toList() }
}
