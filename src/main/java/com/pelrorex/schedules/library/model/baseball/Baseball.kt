/*
 * Turns the schedule's baseball JSON into models: a live state with its field info, plays with
 * outs and score, and innings that group plays under a sticky header. Plays builds its innings
 * once, when it is constructed. Its scoring view is built again on each read by filtering every
 * inning's plays down to those whose isScore is true.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.mapObjects
import com.pelrorex.schedules.library.model.stringOrNull
import com.pelrorex.schedules.library.ui.fragments.game.HeaderItem
import org.json.JSONObject

/**
 * Built from the same object that BaseballLive reads. A base flag that is absent from the JSON
 * comes out false through optBoolean.
 */
class BaseballFieldInfo(o: JSONObject) {
    val inning = o.stringOrNull("inning")
    val count = o.stringOrNull("count")
    val runnerOnFirst = o.optBoolean("first")
    val runnerOnSecond = o.optBoolean("second")
    val runnerOnThird = o.optBoolean("third")
}

/** The live state of a game that is on. */
class BaseballLive(o: JSONObject) {
    val fieldInfo = BaseballFieldInfo(o)
    val ticker = o.stringOrNull("ticker")
    val statusLine1 = o.stringOrNull("statusLine1")
    val batter = o.stringOrNull("batter")
    val pitcher = o.stringOrNull("pitcher")
}

class BaseballPlay(o: JSONObject) : Play(o) {
    /**
     * Null rather than zero when the key is absent, so a play with no outs field can be told apart
     * from one with nobody out. getInt throws if the value can't be read as a number.
     */
    val outs: Int? = if (o.has("outs")) o.getInt("outs") else null
    val score = o.stringOrNull("score")
    val isScore = o.optBoolean("isScore")
}

class Inning(val displayLong: String, val plays: List<BaseballPlay>?) : HeaderItem {
    /**
     * getString throws when displayLong is absent, so an inning without a name fails the whole
     * parse.
     */
    constructor(o: JSONObject) : this(o.getString("displayLong"), o.optJSONArray("plays").mapObjects { BaseballPlay(it) })
}

class Plays(o: JSONObject, live: BaseballLive?) {
    /**
     * Null when the JSON has no innings array, and baseballScores is then null as well.
     */
    val innings = o.optJSONArray("innings")?.mapObjects { Inning(it) }
    /** The current at-bat, while the game has a live state. */
    val baseballPlaysStatus = live
    /** Each inning with its scoring plays only. */
    val baseballScores get() = innings?.map { Inning(it.displayLong, it.plays?.filter { play -> play.isScore }) }
}
