/*
 * Runs the schedule through the app under Robolectric: a local HTTP server serves a JSON file,
 * ApiClient fetches it, Sports takes it in, and the tests read it back through GameRepository,
 * TeamRepository and the standings. The other tests hand TestData schedules straight to Sports,
 * then check date stepping, division filtering and the listeners that AppNotification calls on an
 * update. Each test loads the schedule it asserts on before reading it.
 */
package com.pelrorex.schedules.library

import com.pelrorex.schedules.library.TestData.at
import com.pelrorex.schedules.library.TestData.game
import com.pelrorex.schedules.library.TestData.today
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.peristence.TeamRepository
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    /**
     * TestData.serve also stores the server's URL for the app, so the fetch reaches it. The
     * finally stops the server with no grace period even when the fetch throws, which
     * malformedResponseThrows relies on.
     */
    private fun fetchFrom(file: Path) = TestData.serve(file).let { server ->
        try {
            runBlocking { ApiClient.fetchSchedule() }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun scheduleFromTheServerIsReadBackAndCached() {
        Sports.updateSchedule(fetchFrom(Paths.get("stubs/schedule/sample-schedule.json")))
        Sports.load()
        assertTrue(Sports.isDatabaseLoaded)
        val game = GameRepository.getGame(301)!!
        assertEquals("Houston @ Seattle", "${game.awayTeamName} @ ${game.homeTeamName}")
        assertTrue(game.isLive())
        assertEquals("Seattle Mariners", TeamRepository.getTeam(1)!!.fullName)
        assertEquals(listOf("AL West", "AL East"), Sports.standings.map { it.name })
        assertEquals(2, Sports.standings.rankFor(TeamRepository.getTeam(6)!!))
        assertEquals(4, GameRepository.forDate(game.startDay).size)
    }

    @Test
    fun malformedResponseThrows() {
        // The text stops right after the opening bracket, so parsing fails with a JSONException,
        // and fetchFrom's finally still stops the server.
        val file = File.createTempFile("schedule", ".json").apply { writeText("{\"teams\": [") }
        assertThrows(JSONException::class.java) { fetchFrom(file.toPath()) }
    }

    @Test
    fun availableDatesSkipDaysWithoutGamesAndStayInTheSeason() {
        TestData.load(TestData.schedule(listOf(game(1, at(today, 12), 1, 2), game(2, at(today.plusDays(3), 12), 3, 4)),
            seasonStart = today.minusDays(5), seasonEnd = today.plusDays(5)))
        // Games fall only on today and today+3. Stepping forward from today+1 skips two empty days
        // and lands on today+3, and stepping back from today+2 lands on today.
        assertEquals(today.plusDays(3), Sports.nextAvailableDate(today.plusDays(1)))
        assertEquals(today, Sports.previousAvailableDate(today.plusDays(2)))
        // Past the season the answer is held to its edge: forward from today+9 gives the season
        // end, today+5, and back from today-9 gives the start, today-5, though neither day has a
        // game.
        assertEquals(today.plusDays(5), Sports.nextAvailableDate(today.plusDays(9)))
        assertEquals(today.minusDays(5), Sports.previousAvailableDate(today.minusDays(9)))
    }

    @Test
    fun divisionFilterKeepsTheDivisionsGames() {
        TestData.load()
        // Division 2 holds teams 3 and 4, who meet in games 2 and 3. Games 1 and 4 are between
        // teams 1 and 2, so they drop out.
        val byDivision = GameRepository.forFilters(listOf(GameFilter(GameFilterType.division, 2)), null, today)
        assertEquals(listOf(2, 3), byDivision.map { it.id })
    }

    @Test
    fun listenersHearAnUpdateUntilUnregistered() {
        val heard = mutableListOf<String>()
        val listener = object : AppNotification.ScheduleListener, AppNotification.TeamUpdateListener {
            override fun onScheduleRefresh() { heard += "schedule" }
            override fun onDateReset() { heard += "date" }
            override fun onTeamUpdated() { heard += "teams" }
        }
        AppNotification.register(listener)
        TestData.load()
        AppNotification.Notifier.unregister(listener)
        TestData.load()
        // Only the first load is heard: it fires the schedule refresh before the team update and
        // no date reset. Unregistering through Notifier silences the second load.
        assertEquals(listOf("schedule", "teams"), heard)
    }
}
