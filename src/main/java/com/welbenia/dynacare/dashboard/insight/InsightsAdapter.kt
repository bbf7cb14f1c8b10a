/*
 * Shows a list of ResultsBean items as cards, each with a title, a read-time label and a header
 * image, and reports taps back through InsightsClickListener. The list stays empty, with a count
 * of 0, until updateAdapter supplies data, and each call to it replaces the whole list and redraws
 * every row. Rows are created in onCreateViewHolder, filled in onBindViewHolder and read again by
 * ViewHolder.onClick, so all three depend on the same insightList.
 */
package com.welbenia.dynacare.dashboard.insight

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.ResultsBean
import com.welbenia.flash.FlashClient
import com.squareup.picasso.Picasso

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class InsightsAdapter(val listener: InsightsClickListener) :
    RecyclerView.Adapter<InsightsAdapter.ViewHolder>(), KoinComponent {

    /**
     * Strings and image loading use this injected Context rather than the parent view's context.
     */
    private val context: Context by inject()

    /**
     * Null until updateAdapter runs, which makes getItemCount return 0 and leaves binding and
     * clicks with nothing to do.
     */
    private var insightList: List<ResultsBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_insight, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = insightList?.size ?: 0

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        insightList?.let {

            val item = it[position].data
            // The label is the read length, a space, then a suffix, so a read_length of 5 gives "5
            // " followed by that suffix. FlashClient is asked first, using the local string as the
            // key, and the local string itself is used when it returns null.
            val readTimeText = StringBuilder()
                .append(item?.read_length.toString().plus(" "))
                .append(
                    FlashClient.getString(this.context.getString(R.string.read_minimum))
                        ?: this.context.getString(R.string.read_minimum)
                )
                .toString()

            viewHolder.title.text = item?.title ?: ""
            viewHolder.readTime.text = readTimeText

            // The URL passed to Picasso is null whenever the item or its header image is missing.
            Picasso.with(context)
                .load(
                    if ((item == null) || (item.header_image == null)) null else item.header_image?.url
                )
                .into(viewHolder.image)
        }
    }

    /**
     * The list is kept by reference rather than copied, and notifyDataSetChanged rebinds every
     * row.
     */
    fun updateAdapter(list: List<ResultsBean>) {

        insightList = list
        notifyDataSetChanged()
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        init {
            v.setOnClickListener(this)
        }

        val image: ImageView = v.findViewById(R.id.vh_insights_image)
        val title: TextView = v.findViewById(R.id.vh_insights_title)
        val readTime: TextView = v.findViewById(R.id.vh_insights_read_text)

        /**
         * adapterPosition is NO_POSITION (-1) during a pending layout change; a tap then opens
         * nothing.
         */
        override fun onClick(v: View?) {
            insightList?.let {

                it.getOrNull(adapterPosition)?.let { item -> listener.onInsightItemClicked(item) }
            }
        }
    }

    interface InsightsClickListener {
        fun onInsightItemClicked(item: ResultsBean)
    }
}
