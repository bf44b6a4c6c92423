/*
 * Lists the ways the game list can be narrowed and keeps the chosen filters in preferences as
 * comma-joined entries, for example "team:12,favorites:0".
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.peristence.Store

enum class GameFilterType { team, conference, division, rankings, collegeDivision, favorites }

enum class CollegeDivision(val label: String) { D1("Division I"), D2("Division II"), D3("Division III") }

enum class Poll(val label: String) { AP("AP Top 25"), CFP("CFP Rankings") }

/** What the game list is narrowed to; stored as "type:value" pairs. */
class GameFilter(val type: GameFilterType, val value: Int) {
    val isTeam get() = type == GameFilterType.team

    companion object {
        var all: List<GameFilter>
            get() = Store.prefs.getString(Store.GameFilters.name, "")!!.split(",").filter { it.isNotBlank() }.map {
                val (type, value) = it.split(":")
                GameFilter(GameFilterType.valueOf(type), value.toInt())
            }
            set(value) {
                // Enum names are stored as they are, so renaming a constant breaks reading of
                // stored filters.
                Store.editor.putString(Store.GameFilters.name, value.joinToString(",") { "${it.type}:${it.value}" }).apply()
            }
    }
}
