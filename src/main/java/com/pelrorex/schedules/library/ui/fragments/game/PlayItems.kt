package com.pelrorex.schedules.library.ui.fragments.game

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeader

/** A row of a game's play lists. */
interface ListItem

/** A row that sticks to the top while its rows scroll under it. */
interface HeaderItem : ListItem, StickyHeader

class InningHeaderItem(val text: String) : HeaderItem

class PlaysViewHolder(parent: ViewGroup, val layoutRes: Int, view: View) : RecyclerView.ViewHolder(view)
