/*
 * Binds one child row of an expandable record entry. It shows the row's header and content text,
 * and a tap on the row folds or unfolds the entry that the row belongs to.
 */
package com.welbenia.dynacare.phr.vh

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.PhrDisplayChildModel
import com.welbenia.dynacare.phr.dashboard.PhrContract

class PhrViewHolderChildBody(view: View, val callback: PhrContract.PhrAdapterMainCallback) : RecyclerView.ViewHolder(view) {

    fun bind(item: PhrDisplayChildModel, parentPosition: Int) {

        itemView.findViewById<TextView>(R.id.vh_phr_child_body_sub_header).text = item.header
        itemView.findViewById<TextView>(R.id.vh_phr_child_body_sub_content).text = item.content

        itemView.findViewById<ConstraintLayout>(R.id.vh_phr_child_body_root).setOnClickListener {
            // The flag is flipped on the parent model, not on the child. The callback gets the new
            // value and parentPosition, so a tap on any child acts like a tap on its parent row.
            item.parent.isOpen = !item.parent.isOpen
            callback.childVisibility(item.parent.isOpen, parentPosition)
        }
    }
}
