/*
 * Shows one card per lab order and runs a fetch-then-expand flow for each. Tapping a closed,
 * non-cancelled card shows its progress view and asks the callback to fetch results; the caller
 * returns them through updateLabResult, which opens the card or marks the fetch failed. Tapping an
 * open card closes it, and a cancelled order shows a dialog. updateData replaces the list and
 * hides progress.
 */
package com.welbenia.dynacare.lab.dashboard

import android.app.AlertDialog
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabOrderModel
import com.welbenia.dynacare.lab.LabResultDisplayModel
import com.welbenia.dynacare.lab.vh.LabResultCardVH
import com.welbenia.flash.FlashClient

import java.util.ArrayList

class LabDashBoardAdapter(private val callback: LabDashBoardContract.LabDashboardAdapterCallback) : RecyclerView.Adapter<LabResultCardVH>(){
    /**
     * updateData assigns the caller's list here, so later changes to that list appear in this
     * adapter.
     */
    private var data: ArrayList<LabOrderModel> = ArrayList()


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) = LabResultCardVH(LayoutInflater.from(viewGroup.context).inflate(R.layout.vh_lab_result_card, viewGroup, false), callback)

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: LabResultCardVH, position: Int) {
        data.get(position).let { item ->
            holder.bindTo(item)

            holder.itemView.setOnClickListener {
                if (!item.isLabCancelled()) {
                    if (!item.isOpen) {
                        holder.progressView.visibility = View.VISIBLE
                        // A null requisition number is sent as an empty string; the position lets
                        // updateLabResult update this same card.
                        callback.itemClick(item.requisitionNumber ?: "", position)
                    } else {
                        // An open card is closed locally without any fetch.
                        data.get(position).isOpen = false
                        notifyItemChanged(position)
                    }
                }else
                    showCancelledDialog(it.context)


            }
        }
    }

    private fun showCancelledDialog(context: Context) {
        val dialog = AlertDialog.Builder(context)
                .setTitle(FlashClient.getString(context.resources.getString(R.string.lab_dash_order_cancelled_title)) ?: context.resources.getString(R.string.lab_dash_order_cancelled_title))
                .setMessage(FlashClient.getString(context.resources.getString(R.string.lab_dash_order_cancelled_body)) ?: context.resources.getString(R.string.lab_dash_order_cancelled_body))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        // getButton returns the button only after show(), so the colour is set once the dialog is
        // on screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.turquoise_blue_two))
        dialog.setCancelable(false)
    }

    fun updateData(dataList: ArrayList<LabOrderModel>?) {
        // Null empties the current list instead of replacing it.
        if (dataList == null){
            data.clear()
        }else{
            data = dataList
        }
        callback.hideProgress()
        notifyDataSetChanged()
    }

    /**
     * position must still index the current order list, since get throws otherwise.
     */
    fun updateLabResult(data: ArrayList<LabResultDisplayModel>?, position: Int) {
        // A null or empty result list counts as a failed fetch: the card is flagged, its results
        // dropped and it stays closed.
        if (data == null || data.size==0){
            this.data.get(position).isFetchedFailed = true
            this.data.get(position).labResults = null
            this.data.get(position).isOpen = false
            notifyItemChanged(position)
        }else {
            this.data.get(position).isFetchedFailed = false
            this.data.get(position).labResults = data
            this.data.get(position).isOpen = true
            notifyItemChanged(position)
        }
    }
}
