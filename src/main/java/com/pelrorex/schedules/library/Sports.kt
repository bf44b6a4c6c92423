package com.pelrorex.schedules.library

import android.util.Log
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Schedule
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.utils.AppLogger
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import java.io.File
import org.joda.time.LocalDate

/**
 * The schedule in memory, as the server last sent it, and the sport's fixed facts. The schedule
 * is also kept in a cache file, which is read at start.
 */
object Sports {
    class PollSettings(val hasCFP: Boolean)

    private class Loaded(val schedule: Schedule?) {
        val teamMap = schedule?.teams?.associateBy { it.id } ?: emptyMap()
        val games = schedule?.games ?: emptyList()
        val gameDays = games.map { it.startDay }.toSortedSet()
    }

    @Volatile
    private var loaded = Loaded(null)
    private var recordedDate: LocalDate = LocalDate.now()

    val teamMap: Map<Int, Team> get() = loaded.teamMap
    val games: List<Game> get() = loaded.games
    val conferences get() = loaded.schedule?.conferences ?: emptyList()
    val divisions get() = loaded.schedule?.divisions ?: emptyList()
    val standings: Standings get() = loaded.schedule?.standings ?: Standings(emptyList())
    val isDarkTheme get() = Settings.get.theme.isDark
    val isDatabaseLoaded get() = loaded.schedule != null
    val seasonStart: LocalDate get() = loaded.schedule?.seasonStart ?: loaded.gameDays.firstOrNull() ?: recordedDate
    val seasonEnd: LocalDate get() = loaded.schedule?.seasonEnd ?: loaded.gameDays.lastOrNull() ?: recordedDate
    val pollSettings = PollSettings(false)

    private val cacheFile get() = File(SportsApp.appContext.filesDir, "schedule.json")

    fun numPeriods() = 9

    fun periodName() = "Inning"

    /** Every tab row of this sport has the one style. */
    fun tabLayoutStyle() = R.style.TabLayout

    private fun withinSeason(date: LocalDate) =
        if (date.isBefore(seasonStart)) seasonStart else if (date.isAfter(seasonEnd)) seasonEnd else date

    /** The first day on or after the date that has games, kept within the season. */
    fun nextAvailableDate(date: LocalDate): LocalDate =
        loaded.gameDays.firstOrNull { !it.isBefore(date) } ?: withinSeason(date)

    /** The last day on or before the date that has games, kept within the season. */
    fun previousAvailableDate(date: LocalDate): LocalDate =
        loaded.gameDays.lastOrNull { !it.isAfter(date) } ?: withinSeason(date)

    /** The day the widget shows for the date. */
    fun currentSportDate(date: LocalDate) = nextAvailableDate(date)

    fun recordDate(date: LocalDate) {
        recordedDate = date
    }

    /** True once, when today is later than the recorded day; records today. */
    fun isNewDay(): Boolean {
        val today = LocalDate.now()
        if (!today.isAfter(recordedDate)) return false
        recordedDate = today
        return true
    }

    /** Reads the cache file, if there is one; without one the schedule is empty. */
    fun load() {
        loaded = Loaded(try {
            if (cacheFile.exists()) Schedule(cacheFile.readText()) else null
        } catch (e: Exception) {
            Log.w("Sports", "cache", e)
            null
        })
    }

    /** Replaces the schedule, writes the cache file and tells the listeners. */
    fun updateSchedule(schedule: Schedule) {
        loaded = Loaded(schedule)
        cacheFile.writeText(schedule.json)
        AppNotification.refresh()
        AppNotification.updateTeams()
    }

    /** Fetches the schedule from the server and updates it; a failed fetch is logged and keeps it. */
    suspend fun fetchAndUpdateSchedule(tag: String) {
        try {
            updateSchedule(ApiClient.fetchSchedule())
        } catch (e: Exception) {
            AppLogger.error(tag, "schedule", e)
        }
    }
}
