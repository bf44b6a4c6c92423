/*
 * Exercises the home-screen widget under Robolectric. SportsRemoteViewFactory fetches the schedule
 * from a local server and builds one row per game. A tap broadcast to SportsWidgetProvider opens
 * the app through SplashActivity, and the provider sets a refresh alarm. Rows are checked by
 * applying each RemoteViews to a real view tree, and the game id a tap carries is read from
 * RemoteViews fields by reflection.
 */
package com.pelrorex.schedules.library

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.pelrorex.schedules.library.TestData.at
import com.pelrorex.schedules.library.TestData.game
import com.pelrorex.schedules.library.TestData.today
import com.pelrorex.schedules.library.format.formatTime
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.widget.SportsRemoteViewFactory
import com.pelrorex.schedules.library.widget.SportsWidgetProvider
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The game id that a tap on the row adds to the provider's template intent. */
    private fun RemoteViews.fillInGameId() = getField<List<Any>>(this, "mActions")
        .single { it.javaClass.simpleName == "SetOnClickResponse" }
        .let { getField<Intent>(getField<Any>(it, "mResponse"), "mFillIntent").getIntExtra("gid", 0) }

    @Test
    fun factoryWithNoScheduleFetchesItAndListsLiveThenUpcomingThenFinishedGames() {
        // The factory fetches on its own, so the test waits up to 10 s until it lists rows and
        // only then stops the server.
        val server = TestData.serve(TestData.schedule())
        val factory = SportsRemoteViewFactory(context, null).apply { onCreate() }
        TestData.idleUntil { factory.count > 0 }
        server.stop(0)
        // Live game 1 comes first, then upcoming game 3 at 20:00, then final game 2, though it
        // started earliest at 9:00. Game 4, two days out, is not listed.
        assertEquals(listOf(1, 3, 2), (0 until factory.count).map { factory.getItemId(it).toInt() })
        val rows = (0 until factory.count).map { factory.getViewAt(it) }
        // apply inflates each RemoteViews into views under a throwaway FrameLayout, so their texts
        // and visibility can be read.
        val (live, later, final) = rows.map { it.apply(context, FrameLayout(context)) }
        assertEquals(listOf("Houston (2)", "2", "Seattle (1)", "3"), listOf(R.id.away_name, R.id.away_score, R.id.home_name, R.id.home_score).map { live.text(it) })
        // The live JSON sets first and third but not second, so bases 1 and 3 show and base 2 does
        // not.
        assertEquals(listOf(true, true, false, true), listOf(R.id.baseball_field_layout, R.id.base_1, R.id.base_2, R.id.base_3).map { live.shows(it) })
        assertEquals("Bot 5th|1-1, 2 Outs", live.text(R.id.field_top_status) + "|" + live.text(R.id.field_bottom_status))
        // The expected time comes from the app's own formatTime, so the check does not depend on
        // the locale's time format.
        assertEquals(at(today, 20).formatTime(), later.text(R.id.status_right))
        assertEquals("FOX", later.text(R.id.status_bottom))
        // Game 2 ended 3-1 to the away team, so only the away triangle shows.
        assertEquals(listOf(true, false), listOf(R.id.away_triangle, R.id.home_triangle).map { final.shows(it) })
        assertEquals(listOf(1, 3, 2), rows.map { it.fillInGameId() })
    }

    @Test
    fun tapOpensTheAppAtTheGame() {
        TestData.load()
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(SportsWidgetProvider::class.java, R.layout.widget_list)
        // The tap arrives as a direct broadcast carrying the game id, with no pending intent in
        // between.
        SportsWidgetProvider().onReceive(context, Intent(SportsWidgetProvider.ACTION_GAME_TAP).putExtra("gid", 3))
        val launch = shadowOf(context).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Both activities the splash starts are read and keyed by class name, so their order is
        // not checked.
        val opened = List(2) { shadowOf(splash).nextStartedActivity }.associateBy { it.component!!.className }
        assertEquals(setOf(MainActivity::class.java.name, GameActivity::class.java.name), opened.keys)
        assertEquals(3, opened.getValue(GameActivity::class.java.name).getIntExtra("gid", 0))
    }

    @Test
    fun alarmTurnsToThirtySecondsWhenAGameIsNear() {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val provider = SportsWidgetProvider()
        TestData.load()
        provider.onEnabled(context)
        // 5 * 60 * 1000 ms is five minutes, the interval under the default schedule.
        assertEquals(5 * 60 * 1000L, alarms.peekNextScheduledAlarm()!!.interval)
        // A schedule whose only game starts two minutes from now, followed by an update broadcast,
        // moves the interval to 30 s.
        TestData.load(TestData.schedule(listOf(game(5, DateTime.now().plusMinutes(2), 1, 2))))
        provider.onReceive(context, Intent(SportsWidgetProvider.ACTION_UPDATE_WIDGET))
        assertEquals(30 * 1000L, alarms.peekNextScheduledAlarm()!!.interval)
    }
}
