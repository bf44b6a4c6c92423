/*
 * Parses the team, conference and division entries of the schedule JSON. Each optional short, full
 * or display name falls back to the main name.
 */
package com.pelrorex.schedules.library.model

import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import org.json.JSONObject

class Team(o: JSONObject) {
    val id = o.getInt("id")
    val name: String = o.getString("name")
    val fullName: String = o.stringOrNull("fullName") ?: name
    val shortName: String = o.stringOrNull("shortName") ?: name
    /**
     * optInt gives 0 when a team has no conference or division.
     */
    val conferenceId = o.optInt("conferenceId")
    val divisionId = o.optInt("divisionId")

    /** The name the settings ask for. */
    val nameModified: String get() = if (Settings.get.showLongTeamNames) fullName else name

    /** A team with notifications stored is a favourite. */
    val isFavorite: Boolean get() = alarm != null

    /**
     * Every team uses the same logo resource.
     */
    val logoRes = R.drawable.team_logo

    /**
     * Resolved on each call. Dark themes get the dark variant, and null is returned if the
     * resource cannot be loaded.
     */
    fun logoDrawable(isDark: Boolean): Drawable? =
        AppCompatResources.getDrawable(SportsApp.appContext, if (isDark) R.drawable.team_logo_dark else logoRes)
}

class Conference(o: JSONObject) {
    val id = o.getInt("id")
    val name: String = o.getString("name")
    val shortName: String = o.stringOrNull("shortName") ?: name
}

class Division(o: JSONObject) {
    val id = o.getInt("id")
    val name: String = o.getString("name")
    val displayName: String = o.stringOrNull("displayName") ?: name
}
