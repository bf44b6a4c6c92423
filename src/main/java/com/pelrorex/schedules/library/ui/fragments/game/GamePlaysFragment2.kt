/*
 * Shows a game's scoring plays as a list of inning headers, each followed by that inning's plays,
 * with an empty-state message when there are none. onViewCreated takes the game from the hosting
 * GameActivity, installs PlaysAdapter and a StickyLayoutManager that both read the same `plays`
 * list, builds that list, and then registers for game updates. Each update replaces the game and
 * calls reloadPlays, which rebuilds `plays`, refreshes the adapter and switches between the list
 * and the empty view. The listener is removed in onDestroyView.
 */
package com.pelrorex.schedules.library.ui.fragments.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.decoration.ItemSpacingDecoration
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.schedules.library.ui.game.BaseballScoringPlayView
import com.pelrorex.schedules.library.ui.game.FootballScoringPlayView
import com.pelrorex.schedules.library.ui.game.HockeyPlayView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

/**
 * Layout returned by layoutResource.
 */
@LayoutRes private val layoutResId: Int = R.layout.fragment_game_plays

class GamePlaysFragment2 : BaseFragment(), AppNotification.GameUpdateListener {
    companion object Factory {
        /**
         * The game and the NHL flag are set as fields, not put into arguments; onViewCreated
         * replaces the game with the one from GameActivity in any case.
         */
        fun newInstance(game: Game, isNhl: Boolean = false) = GamePlaysFragment2().apply {
            this.game = game
            this.isNhl = isNhl
        }
    }

    /**
     * Set by newInstance, onViewCreated and onGameUpdated; lateinit, so any read before one of
     * these throws.
     */
    private lateinit var game: Game

    private var isNhl = false
    /**
     * Keeps reloadPlays from running before onViewCreated has set the game and installed the
     * adapter.
     */
    private var gameLoaded = false

    override fun layoutResource() = layoutResId

    /**
     * Flat rows read by both the adapter and the sticky header handler; reloadPlays replaces the
     * whole list instead of changing it in place.
     */
    private var plays: List<ListItem> = emptyList()

    /**
     * The message text is set only when the list is empty, but both visibilities are set on every
     * call. For example, an NHL game that has started shows game_empty_penalties_ingame_nhl, and a
     * non-NHL game that has not started shows game_empty_scores_mlb.
     */
    private fun updateEmptyState() {
        if (plays.isEmpty()) {
            val resId: Int
            if (isNhl)
                resId = if (game.hasStarted)
                    R.string.game_empty_penalties_ingame_nhl
                else R.string.game_empty_penalties_nhl
            else
                resId = if (game.hasStarted)
                    R.string.game_empty_scores_ingame_mlb
                else R.string.game_empty_scores_mlb

            view?.findViewById<AppCompatTextView>(R.id.emptyView)?.setText(resId)
        }

        view?.findViewById<AppCompatTextView>(R.id.emptyView)?.visibility =
                if (plays.isEmpty()) View.VISIBLE else View.GONE
        view?.findViewById<RecyclerView>(R.id.list)?.visibility =
                if (plays.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * For two innings, one with three plays and one with none, the list is one header plus three
     * plays (four rows), because an inning without plays gets no header. If game.plays or
     * baseballScores is null, the list is empty and the empty view shows.
     */
    fun reloadPlays() {
        if (!gameLoaded)
            return

        val list = mutableListOf<ListItem>()
        game.plays?.baseballScores?.forEach {
            if (!it.plays.isNullOrEmpty()) {
                list.add(InningHeaderItem(it.displayLong))
                list.addAll(it.plays)
            }
        }
        plays = list

        // Needs an existing view; the whole data set is refreshed because the list was replaced.
        view!!.findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        updateEmptyState()
    }

    override fun onDestroyView() {
        // Unregistering first stops updates from calling reloadPlays once the view is gone.
        AppNotification.Notifier.unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a GameActivity, or this cast throws.
        game = (activity as GameActivity).game
        gameLoaded = true

        view.findViewById<RecyclerView>(R.id.list)!!.adapter = PlaysAdapter()
        // The handler returns the current `plays`, so after each reload the header lookup sees the
        // same rows as the adapter.
        view.findViewById<RecyclerView>(R.id.list)!!.layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            override fun getAdapterData(): List<ListItem> {
                return plays
            }
        })
        view.findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(ItemSpacingDecoration())
        reloadPlays()

        // Registering after the first load means updates arrive only once the list is wired up.
        AppNotification.Notifier.register(this)
    }

    override fun onGameUpdated(game: Game) {
        this.game = game
        reloadPlays()
    }

    inner class PlaysAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val itemLayoutRes = R.layout.view_baseball_scoring_play

        override fun getItemCount() = plays.size
        /**
         * HeaderItem rows get type 1, which onCreateViewHolder maps to the header layout; all
         * other rows get type 0.
         */
        override fun getItemViewType(position: Int): Int {
            return if (plays[position] is HeaderItem) 1 else 0
        }

        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
            val item = plays[position]
            // The football and baseball checks run before the general Play case, so those items
            // reach their own views. A safe cast that fails leaves the row unbound.
            if (item is FootballPlay)
                (vh.itemView as? FootballScoringPlayView)?.bindPlay(item)
            else if (item is BaseballPlay)
                (vh.itemView as? BaseballScoringPlayView)?.bindPlay(item)
            else if (item is Play)
                (vh.itemView as? HockeyPlayView)?.bindPlay(item)
            else if (item is InningHeaderItem)
                (vh.itemView as? TextView)?.text = item.text
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val currentLayout: Int
            if (viewType == 1)
                currentLayout = R.layout.view_scoring_header
            else
                currentLayout = itemLayoutRes
            val view = LayoutInflater.from(parent.context)
                    .inflate(currentLayout, parent, false)
            return PlaysViewHolder(parent, currentLayout, view)
        }
    }
}
