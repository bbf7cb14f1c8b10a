/*
 * Binds one record entry of the dashboard list: a header with a title and up to three optional
 * subtitle lines, a nested list of child rows, and edit and delete icons. Each holder owns one
 * child adapter, which is refilled on every bind. The entry's isOpen flag decides whether the
 * child list and the icons show. Taps on the row, the edit icon and the delete icon go back
 * through the shared callback with the entry's position, and the row tap flips isOpen before
 * reporting it.
 */
package com.welbenia.dynacare.phr.vh

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.HealthDashboard
import com.welbenia.dynacare.phr.PhrDisplayModel
import com.welbenia.dynacare.phr.dashboard.PhrAdapterChild
import com.welbenia.dynacare.phr.dashboard.PhrContract

import org.koin.standalone.KoinComponent

class PhrViewHolderMainBody(view: View, val callback: PhrContract.PhrAdapterMainCallback) : RecyclerView.ViewHolder(view), KoinComponent {

    /**
     * The adapter is created once per holder and kept when the holder is recycled; bind only swaps
     * its data through setData.
     */
    private val adapter = PhrAdapterChild(callback)

    init {
        view.findViewById<RecyclerView>(R.id.vh_phr_main_body_rv).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.vh_phr_main_body_rv).adapter = adapter
    }

    fun bind(item: PhrDisplayModel, parentPosition: Int) {

        // An entry without a title has no header, so its children are shown straight away and
        // isOpen only governs the icons.
        if (!item.title.isNullOrEmpty()) {

            itemView.findViewById<TextView>(R.id.vh_phr_main_body_title).text = item.title

            // An empty subtitle is hidden with GONE rather than left blank. This way a recycled
            // holder neither shows the previous entry's text nor keeps the height of an empty
            // line.
            if (!item.sub1.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_1).text = item.sub1
            } else {
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_1).visibility = View.GONE
            }

            if (!item.sub2.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_2).text = item.sub2

            } else {
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_2).visibility = View.GONE
            }

            if (!item.sub3.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_3).text = item.sub3
            } else {
                itemView.findViewById<TextView>(R.id.vh_phr_main_body_sub_3).visibility = View.GONE
            }

            itemView.findViewById<ConstraintLayout>(R.id.vh_phr_main_body_header).visibility = View.VISIBLE
            itemView.findViewById<RecyclerView>(R.id.vh_phr_main_body_rv).visibility = if (item.isOpen) View.VISIBLE else View.GONE
            // An open HealthDashboard entry uses INVISIBLE, which keeps the icon's space in the
            // layout without showing it. Other open entries show the icon, and closed entries drop
            // it with GONE.
            itemView.findViewById<ImageView>(R.id.vh_phr_main_body_delete).visibility = if (item.isOpen) {
                if (item.originalData is HealthDashboard)
                    View.INVISIBLE
                else
                    View.VISIBLE
            } else
                View.GONE
            itemView.findViewById<ImageView>(R.id.vh_phr_main_body_edit).visibility = if (item.isOpen) View.VISIBLE else View.GONE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.vh_phr_main_body_header)!!.visibility = View.GONE
            itemView.findViewById<RecyclerView>(R.id.vh_phr_main_body_rv).visibility = View.VISIBLE

            itemView.findViewById<ImageView>(R.id.vh_phr_main_body_delete).visibility = if (item.isOpen) {
                if (item.originalData is HealthDashboard)
                    View.INVISIBLE
                else
                    View.VISIBLE
            } else
                View.GONE

            itemView.findViewById<ImageView>(R.id.vh_phr_main_body_edit).visibility = if (item.isOpen) View.VISIBLE else View.GONE
        }

        adapter.setData(item.childList, parentPosition)

        // Example: a closed entry has its list and icons GONE. A tap sets isOpen to true and calls
        // childVisibility(true, parentPosition). The row's views change only when the row is bound
        // again.
        itemView.findViewById<ConstraintLayout>(R.id.vh_phr_main_body_root).setOnClickListener {
            item.isOpen = !item.isOpen
            callback.childVisibility(item.isOpen, parentPosition)
        }

        itemView.findViewById<ImageView>(R.id.vh_phr_main_body_edit).setOnClickListener {
            HashMap<String , String>().put("phr_type", item.types.toString())
            // A missing id is sent as an empty string.
            callback.onEdit(item.types, item.id ?: "", parentPosition)
        }
        // The delete listener is cleared for HealthDashboard entries because holders are reused;
        // otherwise a handler set for an earlier entry would still fire.
        if (item.originalData is HealthDashboard) {
            itemView.findViewById<ImageView>(R.id.vh_phr_main_body_delete).setOnClickListener(null)
        } else {
            itemView.findViewById<ImageView>(R.id.vh_phr_main_body_delete).setOnClickListener {
                HashMap<String , String>().put("phr_type", item.types.toString())
                callback.onDelete(item.types, item.id ?: "", parentPosition)
            }
        }

    }
}
