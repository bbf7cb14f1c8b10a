/*
 * Shows a list of PDF report rows, each with its formatted report date, an optional order number,
 * the days left and an icon that marks new reports. The fragment supplies rows through updateData
 * and receives share taps through the PdfListContract.Adapter callback. Since getItemViewType
 * returns the position, onCreateViewHolder receives the row index as its view type and ties the
 * share listener to that index.
 */
package com.welbenia.dynacare.lab.pdflist

import androidx.recyclerview.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.PdfModel
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.Utils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class PdfListAdapter constructor(val callback: PdfListContract.Adapter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: ArrayList<PdfModel> = ArrayList()

    /**
     * Giving every row its own view type means a holder is only recycled for the same position,
     * which the share listener set up in onCreateViewHolder depends on.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_pdf_result, parent, false)
        val holder = ViewHolder(view)
        // The index is looked up only when the icon is tapped, so it reads whichever list is
        // current at that moment; a null id is passed on as an empty string.
        holder.share.setOnClickListener {
            data[position].let {
                callback.shareClicked(it.id ?: "")
            }
        }

        return holder
    }

    override fun getItemCount(): Int = data.size

    /**
     * A null list is ignored and the current rows stay. Otherwise the given list itself is kept,
     * not copied, and every row is rebound.
     */
    fun updateData(data: ArrayList<PdfModel>?) {
        if (data == null) return
        this.data = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bindTo(data[position])
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val date = view.findViewById<TextView>(R.id.vh_pdf_date)
        private val order_id = view.findViewById<TextView>(R.id.vh_pdf_order_id)
        private val days_remain = view.findViewById<TextView>(R.id.vh_pdf_days_remain)
        val share = view.findViewById<ImageView>(R.id.vh_pdf_share)
        private val pdf_icon = view.findViewById<ImageView>(R.id.vh_pdf_result_image)
        private val order_label: TextView = view.findViewById<FlashTextView>(R.id.vh_pdf_order_label)

        fun bindTo(data: PdfModel) {

            date.text = Utils.formatDateToUiUse(data.reportDate)
            order_id.text = data.requisitionNumber
            // Hides or restores the order views, as holders are reused for other rows.
            if(data.requisitionNumber.isNullOrEmpty()) {
                order_id.visibility = View.GONE
                // INVISIBLE keeps the label's space in the layout, while GONE removes the number
                // entirely.
                order_label.visibility = View.INVISIBLE
            } else {
                order_id.visibility = View.VISIBLE
                order_label.visibility = View.VISIBLE
            }
            days_remain.text = calculateDaysLeft(data.reportDate).toString()
            if (data.isNew)
                pdf_icon.setImageDrawable(itemView.context.getDrawable(R.drawable.new_pdf_icon))
            else
                pdf_icon.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_pdf_file))
        }

        // Days left until 30 days after the report date, counting the current day.
        private fun calculateDaysLeft(date: String?): Int {
            if (date.isNullOrEmpty()) return 0
            // The pattern expects milliseconds followed by a numeric zone offset.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            val receivedDate = Calendar.getInstance()
            receivedDate.time = formatter.parse(date)
            receivedDate.add(Calendar.DAY_OF_MONTH, 30)
            val today = Calendar.getInstance()
            val currentTime = today.timeInMillis
            // Long division truncates toward zero before the 1 is added. A report dated exactly 10
            // days ago leaves just under 20 days, giving 19 + 1 = 20. One dated 40 days ago gives
            // -10 + 1 = -9.
            return ((receivedDate.timeInMillis - currentTime) / DateUtils.DAY_IN_MILLIS).toInt() + 1
        }
    }
}
