/*
 * Holds the text view of one reaction row and shows an item's value, with the view's selected
 * state following the item's status flag.
 */
package com.welbenia.dynacare.phr.records.allergy

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.ReactionItemStatus

class ReactionItemVH(view:View) :RecyclerView.ViewHolder(view) {
    val title:TextView = view.findViewById(R.id.allergy_reaction_txt)

    //on bind
    fun bindItem(item: ReactionItemStatus) {
        title.text = item.value
        title.isSelected = item.status
    }
}
