/*
 * Robolectric tests of the game screen opened for a fixture game: the matchup header, channels and
 * per-team stats, the plays and scoring tabs, a live game refreshed from a local server, and how a
 * play view and a drive header turn their data into text.
 */
package com.pelrorex.schedules.library

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.TestData.idle
import com.pelrorex.schedules.library.TestData.rows
import com.pelrorex.schedules.library.TestData.texts
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.game.BaseballPlayView
import com.pelrorex.schedules.library.ui.game.DriveHeaderView
import com.pelrorex.schedules.library.ui.views.GameBaseballAtBatView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameScreenTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The fixtures are loaded before the intent is built, because the game is read from the
     * repository; the tab is clicked after setup and the looper idled so its content is in place.
     */
    private fun open(gameId: Int, tab: Int = R.id.tabMatchup): GameActivity {
        TestData.load()
        val intent = GameActivity.intent(context, GameRepository.getGame(gameId)!!)
        return Robolectric.buildActivity(GameActivity::class.java, intent).setup().get().also {
            it.findViewById<View>(tab).performClick()
            idle()
        }
    }

    private fun GameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Gives one string per list row, made from the texts of that row's views.
     */
    private fun GameActivity.listRows() = rows(findViewById<RecyclerView>(R.id.list)).map { texts(it) }

    @Test
    fun matchupShowsTheHeaderChannelsAndEachTeamsStats() {
        val game = open(1)
        assertEquals("The Park\nSunny", game.text(R.id.upperLeftTextView))
        assertEquals("SEA -150", game.text(R.id.upperRightTextView))
        assertEquals("a ESPN\na KIRO", game.text(R.id.channelView))
        assertEquals("AVG|HR|Away One|.300|10|Away Two|.300|10", texts(game.findViewById(R.id.statsLayout)))
        game.findViewById<View>(R.id.homeToggle).performClick()
        assertEquals("AVG|HR|Home One|.300|10", texts(game.findViewById(R.id.statsLayout)))
    }

    @Test
    fun playsShowTheLatestInningFirstAndTheAtBatWhileLiveAlsoInANewView() {
        val game = open(1, R.id.tabPlays)
        // Bot 1st comes before Top 1st, so the latest inning leads the list.
        assertEquals(listOf("Bot 1st", "Walk|No outs|Walk text", "Single|No outs|Single text",
            "Top 1st", "Home Run|1 Out|Home Run text|Score: 1-0", "Strikeout|1 Out|Strikeout text"), game.listRows().map { it.replace("\n", "|") })
        // Detaching and reattaching the plays fragment recreates its view, and the at-bat view is
        // looked up afterwards, so it must be filled again in the new view.
        val plays = game.supportFragmentManager.findFragmentById(R.id.gameContainer)!!
        game.supportFragmentManager.beginTransaction().detach(plays).commitNow()
        game.supportFragmentManager.beginTransaction().attach(plays).commitNow()
        val atBat = game.findViewById<GameBaseballAtBatView>(R.id.atBatView)
        assertEquals("AB: A. Batter|P: B. Pitcher|Bot 5th|1-1, 2 Outs", texts(atBat))
        // Reloading the same game as final hides the at-bat view.
        TestData.load(TestData.schedule(listOf(TestData.liveGame("final"))))
        assertEquals(View.GONE, atBat.visibility)
    }

    @Test
    fun openLiveGameFetchesTheScheduleAndShowsANewPlay() {
        // Adds a Double play to the inning at index 1 of the fixture, which the list shows under
        // Bot 1st.
        val next = TestData.liveGame().apply { getJSONObject("plays").getJSONArray("innings").getJSONObject(1).getJSONArray("plays").put(TestData.play("Double", 0)) }
        val server = TestData.serve(TestData.schedule(listOf(next)))
        val game = open(1, R.id.tabPlays)
        // The fixture gives six rows, so more than six means the fetched play has arrived.
        TestData.idleUntil { game.listRows().size > 6 }
        server.stop(0)
        assertEquals(listOf("Bot 1st", "Double|No outs|Double text"), game.listRows().take(2).map { it.replace("\n", "|") })
    }

    @Test
    fun scoringShowsEachInningsScoringPlaysOrTheEmptyTextBeforeTheStart() {
        assertEquals(listOf("Top 1st", "Home Run  1-0|Home Run text"), open(1, R.id.tabScoring).listRows())
        val later = open(3, R.id.tabScoring)
        // Game 3 has not started, so the empty text shows instead of a list.
        assertEquals(View.VISIBLE, later.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("Scoring plays show here once the game starts", later.text(R.id.emptyView))
    }

    @Test
    fun playViewWritesTheOutsAndTheScore() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_baseball_play, null) as BaseballPlayView
        fun bind(outs: Int?, score: String?): String {
            // org.json drops a key that is put with null, so the null cases test absent fields.
            view.bindPlay(BaseballPlay(JSONObject().put("title", "Out").put("text", "Played").put("outs", outs).put("score", score)))
            return texts(view).replace("\n", "|")
        }
        // Outs read No outs for 0, 1 Out for 1 and 2 Outs for 2; with no outs field that line is
        // left out, and a score adds a Score line.
        assertEquals("Out|No outs|Played", bind(0, null))
        assertEquals("Out|1 Out|Played", bind(1, null))
        assertEquals("Out|2 Outs|Played|Score: 2-1", bind(2, "2-1"))
        assertEquals("Out|Played", bind(null, null))
    }

    @Test
    fun driveHeaderSummary() {
        TestData.load()
        val view = LayoutInflater.from(context).inflate(R.layout.view_drive_header, null) as DriveHeaderView
        fun bind(drive: Drive): String {
            view.bindDrive(drive, GameRepository.getGame(1)!!, false)
            return view.findViewById<TextView>(R.id.textView).text.toString()
        }
        // Plays, yards and time are joined with bullets; one play and one yard use the singular, a
        // 0:00 or missing time is left out, and zero plays gives empty text.
        assertEquals("8 plays \u2022 65 yds \u2022 4:12", bind(Drive(null, 8, 65, "4:12", "Touchdown")))
        assertEquals("1 play \u2022 1 yd", bind(Drive(null, 1, 1, "0:00", null)))
        assertEquals("3 plays \u2022 0 yds", bind(Drive(null, 3, 0, null, null)))
        assertEquals("", bind(Drive(null, 0, 10, "1:00", null)))
    }
}
