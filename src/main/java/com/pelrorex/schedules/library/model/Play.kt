/*
 * One play of a game, for game lists. Title and text are null when they are missing or JSON null.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.ui.fragments.game.ListItem
import org.json.JSONObject

open class Play(o: JSONObject) : ListItem {
    val title = o.stringOrNull("title")
    val text = o.stringOrNull("text")
}
