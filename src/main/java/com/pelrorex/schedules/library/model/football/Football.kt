/*
 * Models for football play lists: a drive that heads its plays in a sticky list, and a play that
 * adds nothing to the base Play.
 */
package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.fragments.game.HeaderItem
import org.json.JSONObject

class Drive(val team: Team?, val numPlays: Int, val yardsGained: Int?, val time: String?, val result: String?) : HeaderItem

class FootballPlay(o: JSONObject) : Play(o)
