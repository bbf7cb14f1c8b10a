/*
 * Shows a fixed list of status cards, one row per card, each built from view_labresult_type and
 * bound by a LabResultTypeVH.
 */
package com.welbenia.dynacare.lab.dashboard

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.vh.LabStatusCardClass

class LabResultTypeAdapter(private val statusCards: ArrayList<LabStatusCardClass>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The second parameter is the view type; every row uses the same layout regardless of it.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_labresult_type, viewGroup, false)
        return LabResultTypeVH(view)
    }

    override fun getItemCount(): Int = statusCards.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
        (vh as LabResultTypeVH).bindItem(statusCards[pos])
    }
}
