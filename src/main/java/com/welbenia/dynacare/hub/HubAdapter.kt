/*
 * Shows hub entries as a list, one view holder per HubModel. Each row's button tap goes to the
 * callback with that row's adapter position. updateData swaps in a whole new list and redraws
 * every row.
 */
package com.welbenia.dynacare.hub

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.welbenia.dynacare.R
import com.welbenia.dynacare.hub.vh.HubAppVh
import com.welbenia.utils.Utils
import org.koin.standalone.KoinComponent
import java.util.ArrayList

class HubAdapter(
    private val callback: HubContract.AdapterCallback
) : RecyclerView.Adapter<HubAppVh>(), KoinComponent {

    private var data: ArrayList<HubModel> = arrayListOf()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HubAppVh {
        val context = viewGroup.context
        // French Canadian users get a separate row layout, and every other locale uses the default
        // one.
        val view = if (Utils.getCurrentLocale(context) == "fr-ca") {
            LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_hub_item_fr, viewGroup, false)
        } else {
            LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_hub_item, viewGroup, false)
        }
        val viewHolder = HubAppVh(view)


        viewHolder.btn.setOnClickListener { callback.onButtonClick(viewHolder.adapterPosition) }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: HubAppVh, position: Int) {
        holder.bindTo(data[position])
    }

    fun updateData(newData: ArrayList<HubModel>) {
        // Keeps the caller's list object itself, so a position reported on a tap indexes the same
        // list the caller holds.
        data = newData
        notifyDataSetChanged()
    }
}
