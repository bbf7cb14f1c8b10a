/*
 * Shows one DIN search result in a RecyclerView row: the holder looks up the title view once, and
 * each bind writes the item's brandName into it.
 */
package com.welbenia.dynacare.phr.records.medication.vh

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.DINItem

class DinSearchItemVh(view: View) : RecyclerView.ViewHolder(view){

    val title: TextView = view.findViewById(R.id.vh_din_search_title)

    fun bindItem(item: DINItem){
        title.text = item.brandName
    }
}
