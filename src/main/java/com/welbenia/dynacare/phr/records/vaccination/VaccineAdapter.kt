/*
 * Shows a list of strings, one row per string, and reports the string of a tapped row to the
 * callback. updateData replaces the whole list and redraws every row; each holder keeps the string
 * it last bound, so the click listener, set once at creation, reports the row currently shown.
 */
package com.welbenia.dynacare.phr.records.vaccination

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.welbenia.dynacare.R

class VaccineAdapter(private val callback: VaccineContract.AdapterCallback) : RecyclerView.Adapter<VaccineAdapter.ViewHolder>() {
    private var data = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_medication_din_item, parent, false)
        return ViewHolder(view, callback)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(data[position])
    }

    inner class ViewHolder(view: View, callback: VaccineContract.AdapterCallback) : RecyclerView.ViewHolder(view) {
        var currentItem: String = ""

        val title: TextView = view.findViewById(R.id.vh_din_search_title)

        init {
            view.setOnClickListener {
                callback.onItemCLick(currentItem)
            }
        }

        fun bindItem(item: String) {
            // Stored so the listener from init reports this row's string even after the holder is
            // reused for another position.
            currentItem = item
            title.text = item
        }
    }

    /**
     * Copies the elements into data instead of keeping models, so later changes to models show
     * only after another call.
     */
    fun updateData(models: ArrayList<String>) {
        data.clear()
        data.addAll(models)
        notifyDataSetChanged()
    }

}
