/*
 * Drives the standings screens under Robolectric against TestData's default schedule, which is
 * loaded before each test. One test goes through the main menu into StandingsActivity, and the
 * others host single StandingsFragment instances through show() in a bare FragmentActivity. Each
 * table is compared as a list of rows, with every row flattened by TestData.texts to its visible
 * texts joined by bars.
 */
package com.pelrorex.schedules.library

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelrorex.schedules.library.TestData.idle
import com.pelrorex.schedules.library.TestData.row
import com.pelrorex.schedules.library.TestData.texts
import com.pelrorex.schedules.library.peristence.TeamRepository
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.StandingsActivity
import com.pelrorex.schedules.library.ui.fragments.standings.StandingsFragment
import com.pelrorex.schedules.library.ui.standings.StandingsTable
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StandingsTest {
    @Before
    fun schedule() = TestData.load()

    private fun StandingsTable.rows() = (0 until childCount).map { texts(getChildAt(it)) }

    /**
     * commitNow attaches the fragment at once, so its view exists on return. The cast holds only
     * while the fragment's root view is the table.
     */
    private fun show(fragment: StandingsFragment): StandingsTable {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView() as StandingsTable
    }

    @Test
    fun menuOpensEachGroupsTableInOrderAlsoAfterARotationAndARecreation() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.menuStandings)
        // The intent recorded by the menu click builds the standings screen, so it gets the extras
        // the app passes.
        val screen = Robolectric.buildActivity(StandingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        fun tables() = screen.get().findViewById<ViewGroup>(R.id.standingsContainer)
            .let { container -> (0 until container.childCount).map { (container.getChildAt(it) as StandingsTable).rows() } }
        // From TestData.standings: Seattle at 10-5 is .667, and Houston at 8-7 is .533 and 2 back,
        // from ((10-8)+(7-5))/2. Boston at 9-6 is .600, and Texas at 6-9 is .400 and 3 back.
        val expected = listOf(
            listOf("West|W|L|PCT|GB", "Seattle|10|5|.667|-", "Houston|8|7|.533|2"),
            listOf("East|W|L|PCT|GB", "Boston|9|6|.600|-", "Texas|6|9|.400|3"))
        idle()
        assertEquals(expected, tables())
        // A configuration change keeps the activity while recreate rebuilds it. idle after each
        // lets posted work run before the tables are read.
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange()
        idle()
        assertEquals(expected, tables())
        screen.recreate()
        idle()
        assertEquals(expected, tables())
    }

    @Test
    fun teamInstanceMarksTheTeamInTheFirstGroup() {
        // Houston, team 2, is in the West group. The header row counts as a child, so only the
        // third row is selected.
        val table = show(StandingsFragment.newInstance(TeamRepository.getTeam(2)!!))
        assertEquals(listOf(false, false, true), (0 until table.childCount).map { table.getChildAt(it).isSelected })
    }

    @Test
    fun startedTableRedrawsOnNewScores() {
        val table = show(StandingsFragment.newInstance(0))
        TestData.load(TestData.schedule(standings = JSONArray().put(JSONObject().put("name", "West")
            .put("teams", JSONArray().put(row(2, 9, 7)).put(row(1, 10, 6))))))
        // Rows keep the new JSON order even though Seattle leads. Houston at 9-7 is .563 (9/16)
        // and 1 back, from ((10-9)+(7-6))/2.
        assertEquals(listOf("West|W|L|PCT|GB", "Houston|9|7|.563|1", "Seattle|10|6|.625|-"), table.rows())
    }

    @Test
    fun positionPastTheLastGroupDrawsNothing() {
        // The default schedule has two groups, at positions 0 and 1.
        assertEquals(0, show(StandingsFragment.newInstance(2)).childCount)
    }
}
