/*
 * Shows DIN search results as a list of rows inflated from vh_medication_din_item and filled by
 * DinSearchItemVh. Row taps go to the callback by adapter position. The list is swapped in by
 * updateData and emptied by clearData.
 */
package com.welbenia.dynacare.phr.records.medication

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.DINItem
import com.welbenia.dynacare.phr.records.medication.vh.DinSearchItemVh

import java.util.ArrayList

class DinSearchAdapter(private val callback: MedicationContract.AdapterCallback) : RecyclerView.Adapter<DinSearchItemVh>() {

    private var data: ArrayList<DINItem> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DinSearchItemVh {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_medication_din_item, parent, false)
        val holder = DinSearchItemVh(view)
        // The listener is attached once per holder and reads adapterPosition at tap time, so it
        // reports the row's current position.
        holder.itemView.setOnClickListener {
            callback.onItemCLick(holder.adapterPosition)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DinSearchItemVh, pos: Int) {
        holder.bindItem(data[pos])
    }

    /**
     * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged
     * afterwards, as MedicationFragment.updateData does.
     */
    fun updateData(data: ArrayList<DINItem>) {
        this.data = data
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

}
