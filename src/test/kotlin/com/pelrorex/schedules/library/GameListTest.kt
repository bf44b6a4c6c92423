/*
 * Robolectric tests of the main game list built from TestData's schedule: status sections with a
 * banner and ad rows, the jump to the next day with games, the return to today on a new day, the
 * one-team month view, opening a game, the banner's yes button, and the empty-day text updating
 * when a new schedule loads.
 */
package com.pelrorex.schedules.library

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.TestData.at
import com.pelrorex.schedules.library.TestData.game
import com.pelrorex.schedules.library.TestData.idle
import com.pelrorex.schedules.library.TestData.rows
import com.pelrorex.schedules.library.TestData.texts
import com.pelrorex.schedules.library.TestData.today
import com.pelrorex.schedules.library.format.todayTomorrowYesterdayMedium
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.global.TeamNotificationBannerView
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameListTest {
    /**
     * setup runs create, start and resume; idle then runs the work posted to the main looper so
     * the list is filled.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.gameList)

    private fun MainActivity.title() = findViewById<TextView>(R.id.toolbarTitle).text.toString()

    /** Each row: a game as "away@home", an ad as "ad", the banner as "banner", else its text. */
    private fun MainActivity.shown() = rows(list).map {
        // The game and banner cases come before the TextView case, so the first matching type
        // wins, and any other view counts as an ad.
        when (it) {
            is GameView -> it.findViewById<TextView>(R.id.awayName).text.toString() + "@" + it.findViewById<TextView>(R.id.homeName).text
            is TeamNotificationBannerView -> "banner"
            is TextView -> it.text.toString()
            else -> "ad"
        }
    }

    @Test
    fun dayIsGroupedWithAdsAndTheNextArrowMovesToTheNextDayWithGames() {
        TestData.load()
        val main = open()
        assertEquals("Today", main.title())
        // Expected for today: the banner row, then Live now before Earlier today and Later today,
        // with one ad row after the earlier section.
        assertEquals(listOf("banner", "Live now", "Houston@Seattle", "Earlier today", "Texas@Boston", "ad", "Later today", "Boston@Texas"), main.shown())
        assertEquals("Ad", texts(main.findViewById(R.id.bannerAdView)))
        main.findViewById<View>(R.id.toolbarNavNext).performClick()
        // Tomorrow has no games in the fixture, so the arrow jumps two days ahead and the title
        // uses the medium date.
        assertEquals(today.plusDays(2).todayTomorrowYesterdayMedium(), main.title())
        assertEquals(listOf("banner", "Seattle@Houston", "ad"), main.shown())
    }

    @Test
    fun comingBackOnANewDayGoesBackToToday() {
        TestData.load()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.toolbarNavNext).performClick()
        controller.pause().stop()
        // The recorded date is set to yesterday while the screen is stopped, so on resume it sees
        // a new day and leaves the day it had moved to.
        Sports.recordDate(today.minusDays(1))
        controller.start().resume()
        assertEquals("Today", main.title())
    }

    @Test
    fun singleTeamFilterShowsTheTeamsMonth() {
        TestData.load()
        // Only team 2 is in the filter, and the title shows it as Houston.
        GameFilter.all = listOf(GameFilter(GameFilterType.team, 2))
        val main = open()
        assertEquals(today.toString("MMMM") + "\nHouston", main.title())
        // The away game two days out is expected only in the same month; e.g. from the 30th of a
        // 30-day month it falls in the next month, which leaves just Houston@Seattle.
        val expected = listOf("Houston@Seattle", "Seattle@Houston").filterIndexed { i, _ -> i == 0 || today.plusDays(2).monthOfYear == today.monthOfYear }
        assertEquals(expected, main.shown().filter { it.contains("@") })
    }

    @Test
    fun tappingAGameOpensItsScreen() {
        TestData.load()
        val main = open()
        rows(main.list).first { it is GameView }.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("gid", 0))
    }

    @Test
    fun bannerYesOpensTheTeamsAndTheRowGoes() {
        TestData.load()
        val main = open()
        rows(main.list)[0].findViewById<View>(R.id.bannerYes).performClick()
        assertEquals(TeamListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The banner row is removed, so Live now moves to the top, and the preference that shows
        // the banner is stored as false.
        assertEquals("Live now", main.shown()[0])
        assertFalse(Store.prefs.getBoolean(Store.ShowTeamNotificationBanner.name, false))
    }

    @Test
    fun emptyDayShowsTheEmptyTextUntilTheScheduleBringsAGame() {
        TestData.load(TestData.schedule(listOf(game(1, at(today.minusDays(1), 12), 1, 2))))
        val main = open()
        val empty = main.findViewById<TextView>(R.id.emptyView)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No games on this day", empty.text.toString())
        // Loading a new schedule while the screen is open updates it without reopening, and the
        // delayed game's live ticker becomes its status text.
        TestData.load(TestData.schedule(listOf(game(2, at(today, 12), 3, 4, "delayed", "live" to JSONObject().put("ticker", "Rain delay")))))
        assertEquals(View.GONE, empty.visibility)
        assertEquals(listOf("banner", "Live now", "Texas@Boston", "ad"), main.shown())
        // Row 2 is the game, after the banner and the section title.
        assertEquals("Rain delay", texts(rows(main.list)[2].findViewById(R.id.statusView)))
    }
}
