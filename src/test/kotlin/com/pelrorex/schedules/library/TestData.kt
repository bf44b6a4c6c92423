/*
 * Builds schedule JSON for tests from four fixed teams and from default games and standings, and
 * wraps it in a Schedule. load hands that Schedule to Sports, and serve offers it over HTTP. Every
 * date is set relative to today, so the same assertions hold on any day the tests run. The
 * remaining helpers run Robolectric's main looper and flatten views and list rows into text that
 * tests can compare.
 */
package com.pelrorex.schedules.library

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.model.Schedule
import com.pelrorex.schedules.library.peristence.Store
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Path
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import schedule.ScheduleServer

/** Schedules for tests, around today, and helpers to read what screens show. */
object TestData {
    /**
     * Read once, when the object is first used, so every helper and test in a run shares the same
     * day.
     */
    val today: LocalDate = LocalDate.now()

    /**
     * Hours are added to the start of the day, so at(today, 20) is 20:00 today.
     */
    fun at(day: LocalDate, hour: Int): DateTime = day.toDateTimeAtStartOfDay().plusHours(hour)

    /**
     * Teams 1 and 2 form division 1, and teams 3 and 4 form division 2.
     */
    private val teams = JSONArray()
        .put(team(1, "Seattle", 1)).put(team(2, "Houston", 1)).put(team(3, "Texas", 2)).put(team(4, "Boston", 2))

    /**
     * shortName is the first three letters in capitals, so Seattle gives SEA.
     */
    private fun team(id: Int, name: String, division: Int) = JSONObject().put("id", id).put("name", name)
        .put("fullName", "$name Club").put("shortName", name.take(3).uppercase()).put("conferenceId", 1).put("divisionId", division)

    /**
     * Extra pairs are put last, so one that names an earlier key replaces its value. A caller must
     * pass status in order to reach the extras.
     */
    fun game(id: Int, start: DateTime, away: Int, home: Int, status: String = "scheduled", vararg extra: Pair<String, Any>): JSONObject =
        JSONObject().put("id", id).put("start", start.toString()).put("awayTeamId", away).put("homeTeamId", home).put("status", status)
            .apply { extra.forEach { put(it.first, it.second) } }

    fun play(title: String, outs: Int, score: String? = null) = JSONObject().put("title", title).put("text", "$title text").put("outs", outs)
        .apply { if (score != null) put("score", score).put("isScore", true) }

    fun stats(vararg names: String) = JSONArray(names.map { JSONObject().put("name", it).put("stats", JSONObject().put("AVG", ".300").put("HR", "10")) })

    /** A live game, id 1: Houston at Seattle, with its at-bat, plays and preview. */
    fun liveGame(status: String = "live") = game(1, at(today, 12), 2, 1, status, "awayScore" to 2, "homeScore" to 3,
        "tv" to "ESPN", "radio" to "KIRO", "stadium" to "The Park", "weather" to "Sunny", "odds" to "SEA -150",
        "live" to JSONObject().put("inning", "Bot 5th").put("count", "1-1, 2 Outs").put("first", true).put("third", true)
            .put("batter", "A. Batter").put("pitcher", "B. Pitcher"),
        "preview" to JSONObject().put("awayPlayerStats", stats("Away One", "Away Two")).put("homePlayerStats", stats("Home One")),
        "plays" to JSONObject().put("innings", JSONArray()
            .put(JSONObject().put("displayLong", "Top 1st").put("plays", JSONArray().put(play("Strikeout", 1)).put(play("Home Run", 1, "1-0"))))
            .put(JSONObject().put("displayLong", "Bot 1st").put("plays", JSONArray().put(play("Single", 0)).put(play("Walk", 0))))))

    /** Today: a live game (1), a final (2) and a later one (3); a game (4) the day after tomorrow. */
    fun todayGames() = listOf(
        liveGame(),
        game(2, at(today, 9), 3, 4, "final", "awayScore" to 3, "homeScore" to 1, "statusDisplay" to "Final"),
        game(3, at(today, 20), 4, 3, "scheduled", "tv" to "FOX"),
        game(4, at(today.plusDays(2), 12), 1, 2))

    fun standings() = JSONArray()
        .put(JSONObject().put("name", "West").put("teams", JSONArray().put(row(1, 10, 5)).put(row(2, 8, 7))))
        .put(JSONObject().put("name", "East").put("teams", JSONArray().put(row(4, 9, 6)).put(row(3, 6, 9))))

    fun row(team: Int, wins: Int, losses: Int) = JSONObject().put("teamId", team).put("wins", wins).put("losses", losses)

    /**
     * The season runs from 30 days before to 30 days after today unless other dates are given. The
     * teams never change, and Schedule receives the JSON as text.
     */
    fun schedule(games: List<JSONObject> = todayGames(), standings: JSONArray = standings(),
                 seasonStart: LocalDate = today.minusDays(30), seasonEnd: LocalDate = today.plusDays(30)) =
        Schedule(JSONObject().put("seasonStart", seasonStart.toString()).put("seasonEnd", seasonEnd.toString())
            .put("teams", teams).put("standings", standings).put("games", JSONArray(games)).toString())

    fun load(schedule: Schedule = schedule()) = Sports.updateSchedule(schedule)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, for up to 10 s. */
    fun idleUntil(condition: () -> Boolean) {
        // 200 rounds of 50 ms make the 10 s. The condition is checked before each wait, and if it
        // never holds the loop simply returns, leaving the caller's asserts to fail.
        for (i in 0 until 200) {
            if (condition()) return
            Thread.sleep(50)
            idle()
        }
    }

    /** Starts the stand-in server on the file and points the app at it. */
    fun serve(file: Path): HttpServer = ScheduleServer.start(file, 0).also {
        // The port is read back because port 0 lets ScheduleServer pick a free one. commit writes
        // the URL before any fetch reads it.
        Store.editor.putString(Store.ScheduleUrl.name, "http://localhost:${it.address.port}/schedule.json").commit()
    }

    fun serve(schedule: Schedule) = serve(File.createTempFile("schedule", ".json").apply { writeText(schedule.json) }.toPath())

    /** The visible texts under the view, in order, joined by "|". */
    fun texts(view: View): String = when {
        // Views that are not VISIBLE yield nothing, children included. Empty results are dropped
        // before joining, so hidden views leave no doubled bars.
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString()
        view is ViewGroup -> (0 until view.childCount).map { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("|")
        else -> ""
    }

    /** Each row of the list as bound by its adapter, whether or not it is laid out. */
    fun rows(list: RecyclerView): List<View> {
        // The unchecked cast lets createViewHolder and onBindViewHolder take a plain ViewHolder,
        // whatever the adapter's holder type is.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A fresh holder is made and bound for each position, with no recycling or layout, so rows
        // past the screen are returned too.
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
        }
    }
}
