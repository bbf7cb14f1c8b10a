/*
 * Shows progress cards in a RecyclerView, each with an icon, title, value and goal, and reports
 * any tap to the listener without saying which card was tapped. The list stays null until
 * updateAdapter is called, so until then the count is zero and binding does nothing. updateAdapter
 * swaps in a whole new list and redraws every row. Titles are looked up through FlashClient using
 * the resource text as the key.
 */
package com.welbenia.dynacare.dashboard.progress

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.Progress
import com.welbenia.flash.FlashClient
import java.util.ArrayList

class ProgressAdapter(private val listener: ProgressClickListener) :
    RecyclerView.Adapter<ProgressAdapter.ViewHolder>() {

    /**
     * Holds the caller's list by reference and is null before the first updateAdapter call.
     */
    private var progressList: ArrayList<Progress>? = null

    interface ProgressClickListener {
        fun onProgressClicked()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vh_progress, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return progressList?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Returns without binding if no list has been set yet.
        val list = progressList ?: return
        val progress = list[position]
        // Every card except the one at position 1 is drawn at half opacity; the card at position 1
        // is drawn opaque, also when its holder showed another card before.
        if (position != 1) {
            viewHolder.layout.alpha = 0.5f
        } else {
            viewHolder.layout.alpha = 1f
        }
        viewHolder.icon.setImageResource(progress.logo)
        val resources = viewHolder.itemView.resources
        val title = resources.getString(progress.titleId)
        // Uses the resource text itself when FlashClient returns null for that key.
        viewHolder.title.text = FlashClient.getString(title) ?: title
        viewHolder.value.text = progress.value
        viewHolder.goal.text = progress.goal
        // Each bind replaces the holder's previous click listener, so a recycled holder never
        // keeps an old one.
        viewHolder.itemView.setOnClickListener {
            listener.onProgressClicked()
        }
    }

    fun updateAdapter(list: ArrayList<Progress>) {
        progressList = list
        // Redraws every row, because the new list may differ in both size and content.
        notifyDataSetChanged()
    }

    /**
     * Looks up the child views once per holder, so binding does not search the view tree again.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: ConstraintLayout = view.findViewById(R.id.root)
        val icon: ImageView = view.findViewById(R.id.my_progress_icon)
        val title: TextView = view.findViewById(R.id.my_progress_title)
        val value: TextView = view.findViewById(R.id.my_progress_value)
        val goal: TextView = view.findViewById(R.id.my_progress_goal_text)
    }
}
