/*
 * Lets the user pick which push notifications to receive for one game or one team, and how long
 * before game start to be alerted. The screen resolves an Alarm from the id passed in the
 * launching intent, then fills the header, relabels and hides switches to suit the sport and game
 * state, and sets each switch and the time picker from that alarm. On save, the switch and picker
 * states are copied back into the alarm, persisted and pushed to the notification layer on a
 * background coroutine, and the screen closes. The alarm field is lateinit, so every helper that
 * reads it depends on loadAlarm having succeeded first in onCreate.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.aigestudio.wheelpicker.WheelPicker
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.format.SpanUtils
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GamePushStart
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.alarm
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameRepository
import com.pelrorex.schedules.library.peristence.TeamRepository
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.AppLogger
import com.pelrorex.schedules.library.utils.NotificationMgr
import com.pelrorex.schedules.library.utils.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotificationActivity : SportsActivity() {

    /**
     * Assigned only by loadAlarm; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alarm: Alarm
    /**
     * Handed to alarm.save as its argument when saving.
     */
    private var syncEnabled: Boolean = false
    private var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Fixed at true, so onCreate always applies the baseball switch labels.
     */
    private val isMlb = true
    /**
     * Gates the hockey labels in onCreate; those labels are written after the baseball ones, so
     * they would win if both flags were true.
     */
    private var isNhl: Boolean = false

    /**
     * Rebuilds the game-start switch label from the picker's current position. For example, a
     * 15-minute offset gives "15 " plus the plural for 15 plus the before-start text. Any offset
     * of 60 or more is shown as one hour, and 0 uses the at-start text.
     */
    private fun updateGameStartText() {
        val startTimes = GamePushStart.values()
        // The picker position is used as an index into GamePushStart.values(), which holds only
        // because onCreate fills the picker in that same enum order.
        val start = startTimes[findViewById<WheelPicker>(R.id.timePicker).currentItemPosition]
        val gameStartText = StringBuilder()

        val minutes = start.minutes
        if(minutes == 0){
            gameStartText.append(getString(R.string.at_game_start))
        }else if(minutes >= 60) {
            gameStartText.append("1 ").append(resources.getQuantityString(R.plurals.hours, 1)).append(" ").append(getString(R.string.before_game_start))
        }else{
            gameStartText.append(minutes).append(" ").append(resources.getQuantityString(R.plurals.minutes, minutes)).append(" ").append(getString(R.string.before_game_start))
        }
        findViewById<SwitchCompat>(R.id.gameStartSwitch).text = gameStartText
    }

    /**
     * Returns true when every event switch is off. The game-start switch is counted only for a
     * team alarm or for a game whose start is not yet past, matching when that switch is shown.
     */
    private fun isAllPushOff(): Boolean {
        var isOff = !findViewById<SwitchCompat>(R.id.pushEndGameSwitch).isChecked &&
                !findViewById<SwitchCompat>(R.id.pushPeriodSwitch).isChecked &&
                !findViewById<SwitchCompat>(R.id.pushOvertimeSwitch).isChecked &&
                !findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).isChecked &&
                !findViewById<SwitchCompat>(R.id.pushRedzoneSwitch).isChecked &&
                !findViewById<SwitchCompat>(R.id.pushScoresSwitch).isChecked
        val alarmable = alarm.alarmable
        if(alarmable !is Game || !alarmable.start.isBeforeNow) {
            isOff = isOff && !findViewById<SwitchCompat>(R.id.gameStartSwitch).isChecked
        }
        return isOff
    }

    private fun clearSwitches() {
        findViewById<SwitchCompat>(R.id.pushEndGameSwitch).isChecked = false
        findViewById<SwitchCompat>(R.id.pushPeriodSwitch).isChecked = false
        findViewById<SwitchCompat>(R.id.pushScoresSwitch).isChecked = false
        findViewById<SwitchCompat>(R.id.gameStartSwitch).isChecked = false
        findViewById<SwitchCompat>(R.id.pushOvertimeSwitch).isChecked = false
        findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).isChecked = false
        findViewById<SwitchCompat>(R.id.pushRedzoneSwitch).isChecked = false

    }

    /**
     * Resolves the alarm from intent extras, where an absent extra reads as 0. A positive game id
     * is tried first, and team alarms are layered on top of the game's alarm. Returns false when
     * neither id finds a stored object.
     */
    private fun loadAlarm(): Boolean {
        val gameId = intent.getIntExtra(GAME_ID, 0)
        val teamId = intent.getIntExtra(TEAM_ID, 0)

        if (gameId > 0 || teamId > 0) {
            if (gameId > 0) {
                val game = GameRepository.getGame(gameId)
                if (game != null) {
                    // Uses the game's saved alarm, or a fresh Alarm bound to the game when none
                    // exists.
                    alarm = game.alarm ?: Alarm(game)

                    // Team alarms override the game's own settings
                    val homeTeam = game.homeTeam
                    if (homeTeam != null) {
                        val homeAlarm = homeTeam.alarm
                        if (homeAlarm != null) {
                            alarm.updateFrom(homeAlarm)
                        }
                    }
                    val awayTeam = game.awayTeam
                    if (awayTeam != null) {
                        val awayAlarm = awayTeam.alarm
                        if (awayAlarm != null) {
                            // The away team's alarm is merged after the home team's, so it is
                            // applied last.
                            alarm.updateFrom(awayAlarm)
                        }
                    }
                    return true
                }
            }
            // Also reached when a game id was given but no game was found; the team id is then
            // tried, and it is 0 if the intent carried only a game id.
            val team = TeamRepository.getTeam(teamId)
            if (team != null) {
                alarm = team.alarm ?: Alarm(team)
                return true
            }
        }
        return false
    }

    /**
     * Refuses to save while offline and returns false without changing the alarm. On success it
     * returns true and closes the screen before the background save has finished.
     */
    private fun saveAlarm(): Boolean {
        if (!AppLogger.isOnline()) {
            val message = "Sorry, could not update notifications because you're not online."
            NotificationMgr.showError(message)
            return false
        }

        if (findViewById<SwitchCompat>(R.id.gameStartSwitch).isChecked) {
            val startTimes = GamePushStart.values()
            // The picker position is mapped to minutes through the enum, so for example position 0
            // corresponds to GamePushStart.values()[0].
            val startTimeSelected = startTimes[findViewById<WheelPicker>(R.id.timePicker).currentItemPosition].minutes
            alarm.gameStart = startTimeSelected
            // The chosen offset also becomes the app-wide default, which onCreate uses to
            // preselect the picker for alarms that have no offset of their own.
            Settings.get.alarmTime = startTimeSelected
            Settings.save()
        } else {
            // A null gameStart means no start-of-game alert.
            alarm.gameStart = null
        }

        // Push setup is checked only when at least one event switch is on; turning on the
        // game-start switch alone does not trigger it.
        if(findViewById<SwitchCompat>(R.id.pushScoresSwitch).isChecked ||
            findViewById<SwitchCompat>(R.id.pushRedzoneSwitch).isChecked ||
                findViewById<SwitchCompat>(R.id.pushEndGameSwitch).isChecked ||
                findViewById<SwitchCompat>(R.id.pushPeriodSwitch).isChecked ||
                findViewById<SwitchCompat>(R.id.pushOvertimeSwitch).isChecked ||
                findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).isChecked){
            Util.checkPushSetup(this)
        }

        alarm.score = findViewById<SwitchCompat>(R.id.pushScoresSwitch).isChecked
        alarm.gameEnd = findViewById<SwitchCompat>(R.id.pushEndGameSwitch).isChecked
        alarm.periodEnd = findViewById<SwitchCompat>(R.id.pushPeriodSwitch).isChecked
        alarm.overtime = findViewById<SwitchCompat>(R.id.pushOvertimeSwitch).isChecked
        alarm.closeGame = findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).isChecked

        // Saving and the notification refresh run off the main thread. The onBackPressed call
        // below does not wait for them, so the alarm object is still in use after the screen
        // begins closing.
        GlobalScope.launch(Dispatchers.Default) {
            alarm.save(syncEnabled)
            AppNotification.refresh()
            val alarmable = alarm.alarmable
            // A game alarm refreshes only that game, while a team alarm refreshes all team
            // notifications.
            when (alarmable) {
                is Game -> AppNotification.updateGame(alarmable)
                is Team -> AppNotification.updateTeams()
            }
            AnalyticsTracker.track(alarm.alarmable)
        }
        onBackPressed()
        return true
    }

    /**
     * Turns on every visible event switch; the red-zone switch is left as it was. The game-start
     * switch is turned on only for a team or for a game that has not yet started, so a past game
     * never gets a start alert.
     */
    private fun enableAllSwitches() {
        findViewById<SwitchCompat>(R.id.pushEndGameSwitch).isChecked = true
        findViewById<SwitchCompat>(R.id.pushPeriodSwitch).isChecked = true
        findViewById<SwitchCompat>(R.id.pushOvertimeSwitch).isChecked = true
        findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).isChecked = true
        findViewById<SwitchCompat>(R.id.pushScoresSwitch).isChecked = true
        if(alarm.alarmable is Game && (alarm.alarmable as Game).start.isAfterNow){
            findViewById<SwitchCompat>(R.id.gameStartSwitch).isChecked = true

        }else if(alarm.alarmable is Team){
            findViewById<SwitchCompat>(R.id.gameStartSwitch).isChecked = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning right away keeps the rest of onCreate from touching the uninitialized alarm.
        if (!loadAlarm()) {
            onBackPressed()
            return
        }

        // Opening the time picker also turns the start alert on, since picking a time implies
        // wanting it.
        findViewById<AppCompatTextView>(R.id.changeTimeLink).setOnClickListener {
            val timeLayout = findViewById<FrameLayout>(R.id.timeLayout)
            timeLayout.visibility = View.VISIBLE

            val gameStartSwitch = findViewById<SwitchCompat>(R.id.gameStartSwitch)
            gameStartSwitch.isChecked = true
        }

        findViewById<AppCompatTextView>(R.id.buttonSetAll).setOnClickListener {
            enableAllSwitches()
        }

        findViewById<AppCompatTextView>(R.id.buttonRemoveAll).setOnClickListener {
            clearSwitches()
        }

        findViewById<AppCompatTextView>(R.id.buttonCancel).setOnClickListener {
            onBackPressed()
        }

        // An empty string is passed to showResult on success, and an error sentence when saveAlarm
        // returns false.
        findViewById<AppCompatTextView>(R.id.buttonSave).setOnClickListener {
            val error = if (!saveAlarm()) {
                "There was an issue updating your notifications. Please make sure you are online."
            } else {
                ""
            }
            NotificationMgr.showResult(error)
        }

        val alarmable = alarm.alarmable
        val title = SpannableStringBuilder()

        title.append(getString(R.string.set_notifications)).append("\n")
        // Marks where the subtitle begins, so only the team or matchup text after the first line
        // is shrunk to 70 percent size.
        val start = title.length

        if (alarmable is Team) {
            title.append(getString(R.string.notifications_favorite_team, alarmable.name))

        } else if (alarmable is Game) {
            title.append(alarmable.awayTeamName).append(" @ ").append(alarmable.homeTeamName).append(" ")

        }
        SpanUtils.setRelativeSize(title, 0.7f, start)

        findViewById<TextView>(R.id.headerView)!!.text = title

        findViewById<AppCompatTextView>(R.id.headerView).setBackgroundColor(Settings.get.theme.color)

        if (isMlb) {
            findViewById<SwitchCompat>(R.id.pushPeriodSwitch).setText(R.string.notify_inning_end)
            findViewById<SwitchCompat>(R.id.pushOvertimeSwitch).setText(R.string.notify_game_extra_innings)
            findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).setText(R.string.notify_game_close_mlb)
        }

        if (isNhl) {
            findViewById<SwitchCompat>(R.id.pushPeriodSwitch).setText(R.string.notify_period_nhl_end)
            findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).setText(R.string.notify_game_close_nhl)
        }

        // The red-zone switch and its divider are hidden in every case.
        findViewById<SwitchCompat>(R.id.pushRedzoneSwitch).visibility = View.GONE
        findViewById<View>(R.id.pushRedzoneBorder).visibility = View.GONE

        if(alarmable is Game) {
            // Once a game has started, a start alert can no longer fire, so its switch, divider
            // and time link are removed.
            if (alarmable.hasStarted) {
                findViewById<SwitchCompat>(R.id.gameStartSwitch).visibility = View.GONE
                findViewById<View>(R.id.gameStartBorder).visibility = View.GONE
                findViewById<TextView>(R.id.changeTimeLink).visibility = View.GONE
            }
            // A close-game alert that has already been shown for this game is not offered again.
            if (alarmable.hasShownCloseGameNotification) {
                findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).visibility = View.GONE
                findViewById<View>(R.id.pushCloseGameBorder).visibility = View.GONE
            }
        }

        // The switches mirror the stored alarm, including the hidden red-zone switch.
        findViewById<SwitchCompat>(R.id.gameStartSwitch).isChecked = this.alarm.hasGameStartNotification
        findViewById<SwitchCompat>(R.id.pushScoresSwitch).isChecked = this.alarm.score
        findViewById<SwitchCompat>(R.id.pushPeriodSwitch).isChecked = this.alarm.periodEnd
        findViewById<SwitchCompat>(R.id.pushEndGameSwitch).isChecked = this.alarm.gameEnd
        findViewById<SwitchCompat>(R.id.pushOvertimeSwitch).isChecked = this.alarm.overtime
        findViewById<SwitchCompat>(R.id.pushRedzoneSwitch).isChecked = this.alarm.redZone
        findViewById<SwitchCompat>(R.id.pushCloseGameSwitch).isChecked = this.alarm.closeGame

        // A game whose start time is already past always shows the start switch off, whatever the
        // alarm holds.
        if(alarmable is Game && alarmable.start.isBeforeNow){
            findViewById<SwitchCompat>(R.id.gameStartSwitch).isChecked = false
        }

        isAllPushOff()

        // The labels are added in enum order, so a picker position equals the GamePushStart
        // ordinal.
        val gameStartView = findViewById<WheelPicker>(R.id.timePicker)
        val startTimes = GamePushStart.values()
        val startList = ArrayList<String>()
        for(startTime in startTimes){
            startList.add(getStartLabel(startTime))
        }
        gameStartView.setData(startList)

        val gameStart = alarm.gameStart
        // The picker preselects the alarm's own offset, or falls back to the saved default;
        // GamePushStart.forMinutes maps the minutes to an enum entry.
        if (gameStart != null) {
            findViewById<WheelPicker>(R.id.timePicker).setSelectedItemPosition(GamePushStart.forMinutes(gameStart).ordinal)
        } else {
            findViewById<WheelPicker>(R.id.timePicker).setSelectedItemPosition(GamePushStart.forMinutes(Settings.get.alarmTime).ordinal)
        }

        // Keeps the switch label in step with each wheel selection.
        findViewById<WheelPicker>(R.id.timePicker).setOnItemSelectedListener(object: WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
                updateGameStartText()
            }
        })

        // Sets the initial label, since selecting an item in code is not relied on to fire the
        // listener.
        updateGameStartText()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notification
    }

    /**
     * Returns the coordinatorLayout field.
     */
    override fun getCoordinatorLayout(): CoordinatorLayout? {
        return coordinatorLayout
    }

    /**
     * Builds a picker entry: Start0 gets fixed text and Start60 reads as one hour. Every other
     * entry shows its minutes with the matching plural; for example, 30 becomes "30 " plus the
     * plural form for 30.
     */
    private fun getStartLabel(gameStart: GamePushStart): String {
        return when(gameStart){
            GamePushStart.Start0 -> "Game Start"
            GamePushStart.Start60 -> "1 " + SportsApp.getInstance().resources.getQuantityString(R.plurals.hours, 1)
            else -> "${gameStart.minutes} ${SportsApp.getInstance().resources.getQuantityString(R.plurals.minutes, gameStart.minutes)}"
        }
    }

    companion object {

        private const val GAME_ID = "game_id"
        private const val TEAM_ID = "team_id"

        /**
         * Does nothing when the context is null. Only the game extra is set, so loadAlarm reads
         * the team id as 0.
         */
        fun startForGame(game: Game, context: Context?) {
            if (context != null) {
                val intent = Intent(context, NotificationActivity::class.java)
                intent.putExtra(GAME_ID, game.id)
                context.startActivity(intent)
            }
        }

        /**
         * Only the team extra is set, so loadAlarm reads the game id as 0 and skips the game
         * lookup.
         */
        fun startForTeam(team: Team, context: Context?) {
            if (context != null) {
                val intent = Intent(context, NotificationActivity::class.java)
                intent.putExtra(TEAM_ID, team.id)
                context.startActivity(intent)
            }

        }
    }
}
