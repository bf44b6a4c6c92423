/*
 * Robolectric tests of the notification settings screen reached from a game's menu or a team row's
 * bell: which switches start checked, saving every switch with the picked reminder, the team
 * header text, a game taking in its team's alarm, the offline error, and hiding the reminder for a
 * game already under way.
 */
package com.pelrorex.schedules.library

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.aigestudio.wheelpicker.WheelPicker
import com.pelrorex.schedules.library.TestData.idle
import com.pelrorex.schedules.library.TestData.texts
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.GamePushStart
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.alarm
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.peristence.TeamRepository
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.NotificationActivity
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * checked() returns ids in the order of this list.
     */
    private val switches = listOf(R.id.gameStartSwitch, R.id.pushScoresSwitch, R.id.pushEndGameSwitch, R.id.pushPeriodSwitch,
        R.id.pushOvertimeSwitch, R.id.pushCloseGameSwitch)

    /**
     * Runs before each test, so every test starts from the loaded fixtures.
     */
    @Before
    fun schedule() = TestData.load()

    /** The screen as the game screen's notifications action opens it. */
    private fun openForGame(id: Int) = follow(Robolectric.buildActivity(GameActivity::class.java,
        GameActivity.intent(context, GameRepository.getGame(id)!!)).setup().get().also { shadowOf(it).clickMenuItem(R.id.menuNotifications) })

    /** The screen as the bell of the team's row opens it. */
    private fun openForTeam(name: String) = follow(Robolectric.buildActivity(TeamListActivity::class.java).setup().get().also { teams ->
        val list = teams.findViewById<ViewGroup>(R.id.teamList)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).startsWith(name) }.findViewById<View>(R.id.teamNotifications).performClick()
    })

    /**
     * Builds the settings screen from the intent the source activity started, so that activity
     * must have started one.
     */
    private fun follow(from: Activity): Activity =
        Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

    private fun Activity.checked() = switches.filter { findViewById<SwitchCompat>(it).isChecked }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Save stores on another thread: waits for the alarm to show up. */
    private fun waitFor(read: () -> Alarm?): Alarm? {
        // Polls up to 100 times, 20 ms apart, about 2 s in all, then reads once more and may
        // return null.
        repeat(100) {
            read()?.let { return it }
            Thread.sleep(20)
        }
        return read()
    }

    @Test
    fun setAllThenSaveStoresEverySwitchAndThePickedReminder() {
        val game = GameRepository.getGame(4)!!
        // A saved alarm with only scores on, so the screen opens with just that switch checked.
        Alarm(game).apply { score = true }.save(false)
        val screen = openForGame(game.id)
        assertEquals(listOf(R.id.pushScoresSwitch), screen.checked())
        screen.click(R.id.buttonSetAll)
        screen.click(R.id.changeTimeLink)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.timeLayout).visibility)
        // The reminder is selected by the enum's ordinal, so this relies on the picker listing its
        // items in GamePushStart's order.
        screen.findViewById<WheelPicker>(R.id.timePicker).setSelectedItemPosition(GamePushStart.Start30.ordinal)
        screen.click(R.id.buttonSave)
        // Waits for an alarm with a start reminder, since save writes on another thread.
        val stored = waitFor { game.alarm?.takeIf { it.gameStart != null } }!!
        assertEquals(30, stored.gameStart)
        assertTrue(stored.gameEnd && stored.periodEnd && stored.overtime && stored.closeGame && stored.score)
        // The picked reminder of 30 also becomes the stored default alarm time.
        assertEquals(30, Settings.get.alarmTime)
        // A successful save closes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun teamScreenIsTitledWithTheFavoriteTeam() {
        val screen = openForTeam("Seattle")
        assertEquals("Set notifications\nFavorite team: Seattle", screen.findViewById<TextView>(R.id.headerView).text.toString())
    }

    @Test
    fun gameAlarmTakesInItsTeamsAlarms() {
        // Team 2 has a saved alarm with only period end on; game 4's screen starts from it, and
        // the team is expected to be a favorite afterwards.
        Alarm(TeamRepository.getTeam(2)!!).apply { periodEnd = true }.save(false)
        val screen = openForGame(4)
        assertEquals(listOf(R.id.pushPeriodSwitch), screen.checked())
        assertTrue(TeamRepository.getTeam(2)!!.isFavorite)
    }

    @Test
    fun offlineSaveShowsTheErrorAndStoresNothing() {
        @Suppress("DEPRECATION")
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val game = GameRepository.getGame(4)!!
        val screen = openForGame(game.id)
        screen.click(R.id.buttonSetAll)
        screen.click(R.id.buttonSave)
        // Idling runs the posted work, so the toast and any store have happened before the checks.
        idle()
        assertNull(game.alarm)
        // A failed save keeps the screen open.
        assertFalse(screen.isFinishing)
        assertEquals("There was an issue updating your notifications. Please make sure you are online.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startedGameHidesTheReminder() {
        val screen = openForGame(1)
        // Game 1 is already under way, so the start reminder switch and the time link are hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.gameStartSwitch).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.changeTimeLink).visibility)
    }
}
