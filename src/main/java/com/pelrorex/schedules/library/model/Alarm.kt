package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.peristence.Store
import org.json.JSONObject

/** The reminder times before a game's start. */
enum class GamePushStart(val minutes: Int) {
    Start0(0), Start5(5), Start10(10), Start15(15), Start30(30), Start60(60);

    companion object {
        fun forMinutes(minutes: Int) = values().firstOrNull { it.minutes >= minutes } ?: Start60
    }
}

/**
 * The notifications chosen for a game or a team, stored on the device.
 */
class Alarm private constructor(val alarmable: Any) {
    constructor(game: Game) : this(game as Any)
    constructor(team: Team) : this(team as Any)

    /** Minutes before the start, or null for no reminder. */
    var gameStart: Int? = null
    var score = false
    var gameEnd = false
    var periodEnd = false
    var overtime = false
    var closeGame = false
    var redZone = false

    val hasGameStartNotification get() = gameStart != null

    /** Takes in what the other alarm has switched on. */
    fun updateFrom(other: Alarm) {
        gameStart = gameStart ?: other.gameStart
        score = score || other.score
        gameEnd = gameEnd || other.gameEnd
        periodEnd = periodEnd || other.periodEnd
        overtime = overtime || other.overtime
        closeGame = closeGame || other.closeGame
        redZone = redZone || other.redZone
    }

    /** Stores the alarm; an alarm with nothing on is removed. The push server's sync is not part of this app. */
    fun save(sync: Boolean) {
        val key = keyFor(alarmable)
        if (!hasGameStartNotification && !(score || gameEnd || periodEnd || overtime || closeGame || redZone)) {
            Store.editor.remove(key).commit()
            return
        }
        val o = JSONObject().put("score", score).put("gameEnd", gameEnd).put("periodEnd", periodEnd)
            .put("overtime", overtime).put("closeGame", closeGame).put("redZone", redZone)
        gameStart?.let { o.put("gameStart", it) }
        Store.editor.putString(key, o.toString()).commit()
    }

    companion object {
        private fun keyFor(alarmable: Any) = Store.Alarm.name + when (alarmable) {
            is Game -> "_game_" + alarmable.id
            is Team -> "_team_" + alarmable.id
            else -> throw IllegalArgumentException("$alarmable")
        }

        internal fun load(alarmable: Any): Alarm? {
            val o = Store.prefs.getString(keyFor(alarmable), null)?.let { JSONObject(it) } ?: return null
            return Alarm(alarmable).apply {
                gameStart = if (o.has("gameStart")) o.getInt("gameStart") else null
                score = o.optBoolean("score")
                gameEnd = o.optBoolean("gameEnd")
                periodEnd = o.optBoolean("periodEnd")
                overtime = o.optBoolean("overtime")
                closeGame = o.optBoolean("closeGame")
                redZone = o.optBoolean("redZone")
            }
        }
    }
}

val Game.alarm: Alarm? get() = Alarm.load(this)

val Team.alarm: Alarm? get() = Alarm.load(this)
