/*
 * Binds one lab order onto a dashboard card. The header shows the order's status, collection date,
 * requisition number and who ordered it. Two nested lists show the order's results and a
 * two-column grid of per-category test counts. Each visible label is first looked up through
 * FlashClient using the resource string as the key, and falls back to the resource string itself
 * when the lookup returns null. The holder is built once but bindTo runs on every rebind, so each
 * visibility and listener it touches is set again from the new item rather than kept from the
 * previous one.
 */
package com.welbenia.dynacare.lab.vh

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabOrderModel
import com.welbenia.dynacare.lab.LabOrderStatus
import com.welbenia.dynacare.lab.dashboard.LabCardAdapter
import com.welbenia.dynacare.lab.dashboard.LabDashBoardContract
import com.welbenia.dynacare.lab.dashboard.LabResultTypeAdapter
import com.welbenia.flash.FlashClient
import com.welbenia.utils.Utils

/**
 * Finds every child view once at construction. The callback is handed to each results adapter and
 * receives taps on the PDF icon.
 */
class LabResultCardVH(val view: View,
                      private val callback: LabDashBoardContract.LabDashboardAdapterCallback) : RecyclerView.ViewHolder(view) {

    val drName = view.findViewById(R.id.lab_result_card_order_by) as TextView
    val resultStatus = view.findViewById(R.id.lab_result_card_header)as TextView
    val labDate = view.findViewById (R.id.lab_result_card_date)as TextView
    val orderNumber = view.findViewById (R.id.lab_result_card_order_number)as TextView
    val progressView = view.findViewById(R.id.card_progress_view) as ConstraintLayout
    val mainWrap = view.findViewById(R.id.main_wrapper) as ConstraintLayout
    val failedFetchedView = view.findViewById(R.id.card_fail_fetched_view) as ConstraintLayout
    val failedOkay = view.findViewById(R.id.card_fail_okay) as Button
    private val rv = view.findViewById(R.id.lab_card_body_rv) as RecyclerView
    private val rv_labResultType = view.findViewById(R.id.status_container) as RecyclerView
    val layoutManager: GridLayoutManager
    private lateinit var adapterLabTypeResults: LabResultTypeAdapter

    /**
     * The results body scrolls as a single vertical column, while the status grid wraps every two
     * cells; five categories, for example, fill three rows laid out as 2, 2 and 1.
     */
    init {
        rv.layoutManager = LinearLayoutManager(view.context)
        layoutManager = GridLayoutManager(view.context, 2, GridLayoutManager.VERTICAL, false)
        rv_labResultType.layoutManager = layoutManager
    }

    fun bindTo(item: LabOrderModel) {
        // The when is used as an expression without an else, so it must cover every LabOrderStatus
        // value, and adding a new status stops compilation until a string is mapped here.
        val status = itemView.resources.getString(when (item.getLabOrderStatus()) {
                LabOrderStatus.FINAL -> R.string.lab_dash_status_final
                LabOrderStatus.ORDERED -> R.string.lab_test_ordered
                LabOrderStatus.NEW_ORDER -> R.string.lab_dash_status_neworder
                LabOrderStatus.CANCELLED -> R.string.lab_dash_status_cancelled
                LabOrderStatus.REVISED -> R.string.lab_dash_status_revised
                LabOrderStatus.IN_PROGRESS -> R.string.lab_dash_status_inprogress
            })
        resultStatus.text = FlashClient.getString(status) ?: status
        labDate.text = Utils.formatDateToUiUse(item.sampleCollectionDate)
        orderNumber.text = "${FlashClient.getString(itemView.resources.getString(R.string.labs_pdf_order)) ?: itemView.resources.getString(R.string.labs_pdf_order)} ${item.requisitionNumber}"
        drName.text = "${FlashClient.getString(itemView.resources.getString(R.string.labs_pdf_orderby)) ?: itemView.resources.getString(R.string.labs_pdf_orderby)} ${item.orderedBy}"
        // Tapping OK hides the failure panel only on screen. The item's isFetchedFailed flag is
        // untouched, so binding the same item again shows the panel again.
        failedOkay.setOnClickListener { failedFetchedView.visibility = View.GONE }
        if (item.isFetchedFailed)
            failedFetchedView.visibility = View.VISIBLE
        else
            failedFetchedView.visibility = View.GONE
        // This step can only reveal the wrapper. Hiding it happens in the cancelled branch below
        // or, for closed orders with no status counts, in the isOpen block near the end.
        if (item.hasAtLeastOneStatus())
            mainWrap.visibility = View.VISIBLE
        if(item.isLabCancelled()) {
            mainWrap.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the icon's space in the layout; other orders show
            // it again when the holder is reused.
            itemView.findViewById <ImageView>(R.id.lab_result_card_pdf).visibility = View.INVISIBLE
        } else {
            itemView.findViewById <ImageView>(R.id.lab_result_card_pdf).visibility = View.VISIBLE
        }

        // A new adapter is created on every bind, so the results list never shows rows left over
        // from the order previously bound to this holder.
        rv.adapter = LabCardAdapter(item.labResults,callback)

        // A category is added only when its count is above zero, with a null count treated as
        // zero, and cells keep the fixed order written here. For example, normalTests = 3,
        // abnormalTests = null and pendingTests = 1 yields two cells, normal then pending.
        val sectionList = ArrayList<LabStatusCardClass>()
        if ((item.normalTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_lab_normal_green, FlashClient.getString(itemView.resources.getString(R.string.lab_status_normal)) ?: itemView.resources.getString(R.string.lab_status_normal), item.normalTests!!))
        if ((item.abnormalTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_abnormal, FlashClient.getString(itemView.resources.getString(R.string.lab_status_abnormal)) ?: itemView.resources.getString(R.string.lab_status_abnormal), item.abnormalTests!!))
        if ((item.growthTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_no_growth, FlashClient.getString(itemView.resources.getString(R.string.lab_status_growth)) ?: itemView.resources.getString(R.string.lab_status_growth), item.growthTests!!))
        if ((item.noGrowthTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_no_relevant, FlashClient.getString(itemView.resources.getString(R.string.lab_status_no_relevant)) ?: itemView.resources.getString(R.string.lab_status_no_relevant), item.noGrowthTests!!))
        if ((item.uninterpretedTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_unavailable_uinterpreted, FlashClient.getString(itemView.resources.getString(R.string.lab_status_uninterpreted)) ?: itemView.resources.getString(R.string.lab_status_uninterpreted), item.uninterpretedTests!!))
        if ((item.cancelledTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_cancel, FlashClient.getString(itemView.resources.getString(R.string.lab_status_cancelled)) ?: itemView.resources.getString(R.string.lab_status_cancelled), item.cancelledTests!!))
        if ((item.unavailableTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_unavailable_uinterpreted, FlashClient.getString(itemView.resources.getString(R.string.lab_status_unavailable)) ?: itemView.resources.getString(R.string.lab_status_unavailable), item.unavailableTests!!))
        if ((item.sensitiveTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_private_2, FlashClient.getString(itemView.resources.getString(R.string.lab_status_sensitive)) ?: itemView.resources.getString(R.string.lab_status_sensitive), item.sensitiveTests!!))
        if ((item.seeDetailsTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_see_details, FlashClient.getString(itemView.resources.getString(R.string.lab_status_see_details)) ?: itemView.resources.getString(R.string.lab_status_see_details), item.seeDetailsTests!!))
        if ((item.pendingTests?:0) > 0) sectionList.add(LabStatusCardClass(R.drawable.ic_test_type_pending, FlashClient.getString(itemView.resources.getString(R.string.lab_status_pending)) ?: itemView.resources.getString(R.string.lab_status_pending), item.pendingTests!!))

        // The check runs at tap time against the bound item, so a cancelled order never reaches
        // pdfClicked even if the icon is still on screen.
        itemView.findViewById <ImageView>(R.id.lab_result_card_pdf).setOnClickListener {
            if(!item.isLabCancelled())
                callback.pdfClicked(item)
        }
        adapterLabTypeResults = LabResultTypeAdapter(sectionList)
        rv_labResultType.adapter = adapterLabTypeResults
        adapterLabTypeResults.notifyDataSetChanged()
        // An open card always shows its wrapper and results list. Traced for a cancelled, open
        // order, the wrapper goes GONE in the cancelled branch and then VISIBLE here. A closed
        // card hides the results list, and hides the wrapper too when the order has no status
        // counts.
        if (item.isOpen) {
            if (mainWrap.visibility == View.GONE)
                mainWrap.visibility = View.VISIBLE
            rv.visibility = View.VISIBLE
        }
        else {
            rv.visibility = View.GONE
            if (!item.hasAtLeastOneStatus()) {
                mainWrap.visibility = View.GONE
            }
        }
        // The loading view is hidden after every bind, whatever state it had when the holder was
        // reused.
        progressView.visibility = View.GONE
    }

}
