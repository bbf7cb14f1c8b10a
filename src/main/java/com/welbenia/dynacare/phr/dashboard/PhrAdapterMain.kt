/*
 * Drives the main dashboard list, where each PhrDisplayModel chooses its own row kind through its
 * viewType. A viewType of 0 gives a header holder, and 1 gives a body holder that gets the shared
 * callback and its adapter position. setData swaps in a new list and refreshes everything, and
 * PhrDashboardDividerDecorator reads getItemViewType from this adapter to decide where its lines
 * go.
 */
package com.welbenia.dynacare.phr.dashboard

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.PhrDisplayModel
import com.welbenia.dynacare.phr.vh.PhrViewHolderMainBody
import com.welbenia.dynacare.phr.vh.PhrViewHolderMainHeader

class PhrAdapterMain(
    val callback: PhrContract.PhrAdapterMainCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_BODY = 1
    }

    private val data: ArrayList<PhrDisplayModel> = ArrayList()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].viewType
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than TYPE_HEADER or TYPE_BODY throws a RuntimeException instead of
        // producing a row.
        return when (viewType) {
            TYPE_HEADER -> PhrViewHolderMainHeader(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_phr_header, viewGroup, false)
            )
            TYPE_BODY -> PhrViewHolderMainBody(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_phr_main_body, viewGroup, false),
                callback
            )
            else -> throw RuntimeException("PhrAdapterMain: No Such ViewHolder for viewType=$viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        if (holder is PhrViewHolderMainBody) holder.bind(item, position)
        else if (holder is PhrViewHolderMainHeader) holder.bind(item)
    }

    fun setData(newData: ArrayList<PhrDisplayModel>?) {
        data.clear()
        // A null or empty list leaves the adapter empty, so the size check only skips an addAll
        // that would add nothing.
        if (newData != null && newData.size > 0) data.addAll(newData)
        notifyDataSetChanged()
    }

}
