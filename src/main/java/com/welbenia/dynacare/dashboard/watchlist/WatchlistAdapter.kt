/*
 * Shows one row per test in a Watchlist and binds only the latest result of each test. Rows follow
 * the iteration order of watchlist.tests, a map keyed by loinCode. updateAdapter sets the whole
 * watchlist. removeAtPos deletes one key and tells the listener when nothing is left.
 * updateLabHistory attaches history to one test's latest result and then redraws that row. Each
 * view holder gets the listener so it can report its own clicks.
 */
package com.welbenia.dynacare.dashboard.watchlist

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabHistory
import com.welbenia.dynacare.lab.Test
import com.welbenia.dynacare.lab.Watchlist
import java.util.ArrayList

class WatchlistAdapter(val listener: WatchlistClickListener) :
    RecyclerView.Adapter<WatchlistViewHolder>() {

    private var watchlist: Watchlist? = null

    interface WatchlistClickListener {
        fun onGraphClicked()
        fun onDetailsClicked()
        fun onLabClicked(reqId: String, loinCode: String, obrId: Int)
        fun onWatchListEmpty()
        fun removeWatchlist(reqId: String, loinCode: String, pos: Int)
        fun getLabHistoryData(monthCode: Int, loinCode: String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchlistViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vh_watchlist, parent, false)
        return WatchlistViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        // Is zero when either the watchlist or its tests map is null.
        return watchlist?.tests?.size ?: 0
    }

    fun removeAtPos(loinCode : String, pos: Int) {
        // Removes the entry by key but animates the removal at pos without checking it, so the
        // caller must pass the row that key occupies.
        watchlist?.tests?.remove(loinCode)
        notifyItemRemoved(pos)
        // Counts a null tests map as empty, so onWatchListEmpty also fires in that case.
        if (watchlist?.tests.isNullOrEmpty()) {
            listener.onWatchListEmpty()
        }
    }

    override fun onBindViewHolder(viewHolder: WatchlistViewHolder, position: Int) {
        val list = watchlist ?: return
        // Copies the map's values into a list on every bind so the position can index them; the
        // result is that test's list of results.
        val tests = ArrayList(list.tests?.values ?: return)[position]
        if (tests.isNotEmpty()) {
            // An empty result list leaves the holder as it was.
            viewHolder.bind(tests[tests.size-1]) //Bind most recent lab test result
        }
    }

    fun updateAdapter(list: Watchlist) {
        watchlist = list
        notifyDataSetChanged()
    }

    fun updateLabHistory(loinCode: String, labHistory : LabHistory?, position: Int) {
        // Ignores an empty loinCode entirely, without notifying any row.
        if (loinCode.isNotEmpty()) {
            val localWatchlist = watchlist?.tests
            if (localWatchlist.isNullOrEmpty()) return
            // Only the last result gets the history; an unknown key changes nothing, yet the row
            // at position is still redrawn.
            localWatchlist[loinCode]?.let { localTests ->
                localTests.lastOrNull()?.labHistory = labHistory
            }
            notifyItemChanged(position)
        }
    }
}
