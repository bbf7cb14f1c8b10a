/*
 * Shows reaction items in a RecyclerView and sends taps to the callback as key and value strings.
 * updateData replaces the backing list and triggers a full rebind; null empties the list.
 */
package com.welbenia.dynacare.phr.records.allergy

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.ReactionItemStatus

class ReactionTypeAdapter(private val callback:AllergyContract.AdapterCallback) :RecyclerView.Adapter<ReactionItemVH>() {


    private var data:ArrayList<ReactionItemStatus> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionItemVH {

        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.view_reaction_types, parent, false)

        val vh = ReactionItemVH(view)

        // Position is read at click time, not bind time, so the listener stays correct after items
        // move; a tap while the position is pending does nothing.
        vh.title.setOnClickListener {
            val item = data.getOrNull(vh.adapterPosition) ?: return@setOnClickListener
            // Both fields must be non-null; a missing key or value throws here when the item is
            // tapped.
            val key = item.key!!
            val value = item.value!!
            callback.onClickItem(key,value)
        }

        return vh
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ReactionItemVH, position: Int) {
        //bind data
       holder.bindItem(data[position])
    }

    fun updateData(data:List<ReactionItemStatus>?){
        if(data!=null)
        // The list is cast rather than copied. The caller's list becomes the backing list and must
        // really be an ArrayList, and later changes to it appear only after a notify.
        this.data = data as ArrayList<ReactionItemStatus>
        else this.data.clear()

        notifyDataSetChanged()
    }
}
