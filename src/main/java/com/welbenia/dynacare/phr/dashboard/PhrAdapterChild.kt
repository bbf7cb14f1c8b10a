/*
 * Shows one list of child entries in a nested RecyclerView. Each entry is bound by
 * PhrViewHolderChildBody together with the position of the parent row it belongs to. setData
 * replaces both the list and the stored parent position, then redraws every row.
 */
package com.welbenia.dynacare.phr.dashboard

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.PhrDisplayChildModel
import com.welbenia.dynacare.phr.vh.PhrViewHolderChildBody

class PhrAdapterChild(
    val callback: PhrContract.PhrAdapterMainCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data: ArrayList<PhrDisplayChildModel> = ArrayList()

    /**
     * Stays -1 until setData is first called, and every holder bound after that receives this
     * value.
     */
    private var parentPosition = -1

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhrViewHolderChildBody {
        return PhrViewHolderChildBody(
            (LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_phr_child_body, viewGroup, false)),
            callback
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PhrViewHolderChildBody).bind(data[position], parentPosition)
    }

    fun setData(newData: ArrayList<PhrDisplayChildModel>?, pos: Int) {
        parentPosition = pos
        data.clear()
        if (newData != null) data.addAll(newData)
        notifyDataSetChanged()
    }

}
