/*
 * Lookups over the in-memory schedule held by Sports. Each call searches or filters the current
 * lists, so results always follow the last loaded schedule and nothing is kept here. Game queries
 * compare start days and sort by start time. A filtered game matches when either of its teams
 * passes any one of the filters.
 */
package com.pelrorex.schedules.library.peristence

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Team
import org.joda.time.LocalDate

object GameRepository {
    /**
     * A linear scan over all games; null when no game has the id.
     */
    fun getGame(id: Int) = Sports.games.firstOrNull { it.id == id }

    fun forDate(date: LocalDate) = Sports.games.filter { it.startDay == date }.sortedBy { it.start }

    fun gamesForDay(date: LocalDate) = forDate(date)

    /** The team's games in the days from the first of the month. */
    fun forTeamMonth(team: Team, month: LocalDate, days: Int): List<Game> {
        val end = month.plusDays(days)
        // The range is half open: month is included and end is not. With June 1 and 30 days, end
        // is July 1, so June 1 through June 30 are covered.
        return Sports.games.filter { (it.homeTeamId == team.id || it.awayTeamId == team.id) && !it.startDay.isBefore(month) && it.startDay.isBefore(end) }
            .sortedBy { it.start }
    }

    /** The games from the date to the end date (the date alone without one) that match any filter. */
    fun forFilters(filters: List<GameFilter>, endDate: LocalDate?, date: LocalDate): List<Game> {
        // Both bounds are inclusive. An empty filter list matches nothing, since any() is false on
        // an empty list. Teams that are null are dropped, so a game with neither team matches no
        // filter.
        val last = endDate ?: date
        return Sports.games.filter { game ->
            !game.startDay.isBefore(date) && !game.startDay.isAfter(last) &&
                filters.any { filter -> listOfNotNull(game.homeTeam, game.awayTeam).any { matches(filter, it) } }
        }.sortedBy { it.start }
    }

    /**
     * Team, conference and division filters compare an id with filter.value. The favorites filter
     * ignores the value and uses the team's flag.
     */
    private fun matches(filter: GameFilter, team: Team) = when (filter.type) {
        GameFilterType.team -> team.id == filter.value
        GameFilterType.conference -> team.conferenceId == filter.value
        GameFilterType.division -> team.divisionId == filter.value
        GameFilterType.favorites -> team.isFavorite
        // the schedule has no polls or college divisions
        GameFilterType.rankings, GameFilterType.collegeDivision -> false
    }
}

object TeamRepository {
    /**
     * A map lookup by id; null for an unknown team.
     */
    fun getTeam(id: Int) = Sports.teamMap[id]
}

object ConferenceStore {
    fun findById(id: Int) = Sports.conferences.firstOrNull { it.id == id }
}

object DivisionStore {
    fun findById(id: Int) = Sports.divisions.firstOrNull { it.id == id }
}
