/*
 * Lists a game's plays in a RecyclerView with sticky headers, newest inning first and newest play
 * first within each inning, plus an at-bat panel while the game is not complete. buildPlayItems
 * flattens the innings into one list of headers and plays, kept in playItems, which both the
 * adapter and the sticky layout manager read. refresh rebuilds that list, notifies the adapter of
 * either a partial or a full change, updates the at-bat panel and then the empty view.
 * onViewCreated takes the game from GameActivity, wires the list, refreshes and registers for
 * updates; onDestroyView unregisters and drops the at-bat view.
 */
package com.pelrorex.schedules.library.ui.fragments.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.baseball.BaseballPlay
import com.pelrorex.schedules.library.model.baseball.Inning
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.decoration.ItemSpacingDecoration
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.schedules.library.ui.game.BaseballPlayHeaderView
import com.pelrorex.schedules.library.ui.game.BaseballPlayView
import com.pelrorex.schedules.library.ui.game.DriveHeaderView
import com.pelrorex.schedules.library.ui.game.DrivePlayView
import com.pelrorex.schedules.library.ui.views.GameBaseballAtBatView
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import kotlinx.android.synthetic.main.fragment_game_plays.*

class GamePlaysFragment : BaseFragment(), AppNotification.GameUpdateListener {

    companion object {
        fun create(game: Game): GamePlaysFragment {
            val fragment = GamePlaysFragment()
            fragment.game = game
            return fragment
        }
    }

    override val layoutId = R.layout.fragment_game_plays

    private lateinit var game: Game

    // Replaced as a whole on each refresh, so the adapter and the sticky header handler read the
    // same list.
    private var playItems: List<ListItem> = listOf()

    // Null until the stub is first inflated, and reset in onDestroyView so a new view inflates its
    // own stub.
    private var atBatView: GameBaseballAtBatView? = null

    // Returns an empty list when game.plays is null, and innings with null or empty plays add
    // nothing, so no header appears without plays. Example: inning 1 with p1, p2 and inning 2 with
    // p3 give inning 2, p3, inning 1, p2, p1.
    private fun buildPlayItems(): List<ListItem> {
        val items = mutableListOf<ListItem>()

        val plays = game.plays ?: return items

        // latest inning and latest play first
        plays.innings?.reversed()?.forEach { inning ->
            inning.plays?.let { plays ->
                if (plays.isNotEmpty()) {
                    items.add(inning)
                    items.addAll(plays.reversed())
                }
            }
        }
        return items
    }

    fun refresh() {
        val newItems = buildPlayItems()
        var didPartialRefresh = false
        if (playItems.isNotEmpty()) {
            // Partial path for a grown list. Example: 5 old items and 8 new give amountNew 3;
            // position 0 is redrawn, positions 1 to 3 are inserted, and positions 4 to 7 (count 8
            // - 3 - 1 = 4) are marked changed.
            val amountNew = newItems.size - playItems.size
            playItems = newItems
            if (amountNew > 0) {
                list?.adapter?.notifyItemChanged(0)
                list?.adapter?.notifyItemRangeInserted(1, amountNew)
                list?.adapter?.notifyItemRangeChanged(1 + amountNew, newItems.size - amountNew - 1)
                didPartialRefresh = true
            }
        }
        // The first load, and any refresh where the list did not grow, take the full
        // notifyDataSetChanged path.
        if (!didPartialRefresh) {
            playItems = newItems
            list?.adapter?.notifyDataSetChanged()
        }

        // With no baseball plays status this block is skipped and the stub stays uninflated.
        game.plays?.baseballPlaysStatus?.let { status ->
            if (atBatView == null) {
                // A ViewStub can be inflated only once. atBatView keeps the result so later
                // refreshes of the same view reuse it.
                atBatView = atBatStub.inflate() as GameBaseballAtBatView
            }
            // Once the game is complete the panel is hidden, not removed.
            if (!game.isComplete) {
                atBatView?.bind(status)
                atBatView?.visibility = View.VISIBLE
            } else {
                atBatView?.visibility = View.GONE
            }
        }
        updateEmptyView()
    }

    override fun onGameUpdated(game: Game) {
        this.game = game
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by another activity.
        this.game = (activity as GameActivity).game

        // The handler returns playItems at call time, so sticky headers follow each replacement
        // made by refresh.
        val stickyManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            override fun getAdapterData(): List<ListItem> {
                return playItems
            }
        })

        list.layoutManager = stickyManager
        list.adapter = PlaysAdapter()
        list.addItemDecoration(ItemSpacingDecoration())

        refresh()

        AppNotification.Notifier.addListener(this)
    }

    override fun onDestroyView() {
        AppNotification.Notifier.removeListener(this)
        // Without this reset, refresh on a recreated view would skip inflating its stub and act on
        // the old view's panel.
        atBatView = null
        super.onDestroyView()
    }

    private fun updateEmptyView() {
        emptyView?.visibility = if (playItems.isEmpty()) View.VISIBLE else View.GONE
        list?.visibility = if (playItems.isEmpty()) View.GONE else View.VISIBLE

        // Only the text is changed here; when the game has not started, the empty view keeps the
        // text it already had.
        if (playItems.isEmpty()) {
            if (game.hasStarted) {
                emptyView?.text = ""
            }
        }
    }

    inner class PlaysAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val playLayoutId = R.layout.view_baseball_play

        private val headerLayoutId = R.layout.view_baseball_play_header

        override fun getItemCount() = playItems.size

        /**
         * 1 for HeaderItem and 0 otherwise; onCreateViewHolder maps 1 to the header layout and any
         * other type to the play layout.
         */
        override fun getItemViewType(position: Int): Int = if (playItems[position] is HeaderItem) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutId = if (viewType == 1) {
                headerLayoutId
            } else {
                playLayoutId
            }

            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)

            // Plain holder; onBindViewHolder casts itemView to the view class each item type
            // needs, and a cast throws if the inflated root is another class.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = playItems[position]
            // Order matters: FootballPlay and BaseballPlay are checked before the general Play
            // case, which returns without binding.
            when {
                item is FootballPlay -> (holder.itemView as DrivePlayView).bindPlay(item)
                item is BaseballPlay -> (holder.itemView as BaseballPlayView).bindPlay(item)
                item is Play -> {
                    // other plays have no view to bind
                    return
                }
                // The last argument tells the drive header whether it is at position 0.
                item is Drive -> (holder.itemView as DriveHeaderView).bindDrive(item, game, position == 0)
                item is Inning -> (holder.itemView as BaseballPlayHeaderView).bindInning(item)
                item is InningHeaderItem -> (holder.itemView as TextView).text = item.text
            }
        }
    }

}
