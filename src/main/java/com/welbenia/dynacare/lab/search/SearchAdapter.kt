/*
 * Lists search results as one text row each and reports taps as the result's order id.
 * updateAdapter must run first, supplying the list and the SearchType that decides which field
 * leads each row. Since view types equal positions, each holder's click handler is bound to one
 * position and reads the current list when tapped.
 */
package com.welbenia.dynacare.lab.search

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.utils.SearchType

class SearchAdapter(val listener: SearchItemClickListener) :
    RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    /**
     * Null until updateAdapter runs, and getItemCount and onBindViewHolder treat null as an empty
     * list.
     */
    private var searchList: ArrayList<SearchResult>? = null
    private lateinit var searchType: SearchType


    interface SearchItemClickListener {
        fun onItemClicked(id: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.vh_search_result, parent, false)
        val holder = ViewHolder(view)
        // The position here is the view type, which equals the adapter position, and a missing
        // list sends an empty id.
        holder.itemView.setOnClickListener {
            listener.onItemClicked(searchList?.get(position)?.order ?: "")
        }
        return holder
    }

    override fun getItemCount() = searchList?.size ?: 0

    // Each position is its own view type, so onCreateViewHolder receives the position
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        searchList?.let {
            val result = it[position]
            // All three branches use the same three-argument string resource and only reorder the
            // arguments, so a PHYSICIAN search gives physician, date and order.
            when (searchType) {
                SearchType.DATE -> viewHolder.resultText.text =
                        viewHolder.resultText.resources.getString(
                            R.string.search_result_text,
                            result.date,
                            result.order,
                            result.physician
                        )
                SearchType.PHYSICIAN -> viewHolder.resultText.text =
                        viewHolder.resultText.resources.getString(
                            R.string.search_result_text,
                            result.physician,
                            result.date,
                            result.order
                        )
                SearchType.ORDER -> viewHolder.resultText.text =
                        viewHolder.resultText.resources.getString(
                            R.string.search_result_text,
                            result.order,
                            result.date,
                            result.physician
                        )
            }
        }

    }

    fun updateAdapter(list: ArrayList<SearchResult>, type: SearchType) {
        searchList = list
        searchType = type
        notifyDataSetChanged()
    }

    /**
     * Empties the same ArrayList object passed to updateAdapter, so the caller's list is cleared
     * too, while the search type stays as it was.
     */
    fun clearData() {
        searchList?.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val resultText: TextView = view.findViewById(R.id.search_result_text)
    }

}
