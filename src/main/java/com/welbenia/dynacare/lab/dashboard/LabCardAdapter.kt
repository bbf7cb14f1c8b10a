/*
 * Lists the tests and panels of one lab result, building a panel holder or a plain test holder for
 * each item. Because the view type is the position, onCreateViewHolder reads its item directly,
 * and a holder is reused only for that same position. Tapping a panel flips its open flag and
 * rebinds that row.
 */
package com.welbenia.dynacare.lab.dashboard

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabResultDisplayModel
import com.welbenia.dynacare.lab.vh.LabTestListVH
import com.welbenia.dynacare.lab.vh.LabTestPanelVH

import java.util.ArrayList

class LabCardAdapter(val data: ArrayList<LabResultDisplayModel>?, private val callback: LabDashBoardContract.LabDashboardAdapterCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data?.size ?: 0

    // The view type is the item position (see getItemViewType)
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder = data?.get(position).let {
        // Display type 0 gets a panel holder; any other value, or a missing item, gets a test list
        // holder.
        when(it?.getDisplayType()) {
            0 ->  makePanelTestViewHolder(viewGroup, position, callback).apply {
                itemView.setOnClickListener{
                    // The panel's own isOpen is flipped so the next bind shows it expanded or
                    // collapsed.
                    data!!.get(position).panel!!.isOpen = !data.get(position).panel!!.isOpen
                    notifyItemChanged(position)
                }
            }
            else -> makeTestViewHolder(viewGroup, position, callback)
        }
    }

    private fun makeTestViewHolder(viewGroup: ViewGroup, position: Int, callback: LabDashBoardContract.LabDashboardAdapterCallback) = LabTestListVH(LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_lab_test_list, viewGroup, false), callback)
    private fun makePanelTestViewHolder(viewGroup: ViewGroup, position: Int, callback: LabDashBoardContract.LabDashboardAdapterCallback) = LabTestPanelVH(LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_lab_test_panel, viewGroup, false), data?.get(position)?.panel!!, callback)


    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
        // Only the test or panel matching the holder kind is bound; if that is null the row is
        // left as it was.
        when(vh){
            is LabTestListVH -> data?.get(pos)?.test?.let { vh.bindTo(it) }
            is LabTestPanelVH -> data?.get(pos)?.panel?.let { vh.bindTo(it) }
        }
    }


    // Every position gets its own view type so onCreateViewHolder knows the item it builds for
    override fun getItemViewType(position: Int): Int = position

}
