/*
 * A fragment that lets the user choose a summary or full report for one lab order and submits that
 * choice through PdfResultsPresenter. The order number, date, state and ordering party come from
 * the fragment arguments. If the order number is missing, none of the screen's controls are wired
 * up. The chosen type is held in pdfTypeToPost, which starts as "summary" and changes when the
 * user taps a radio button or a card. The create button sends the type together with the order
 * number. The outcome arrives in onRequestSuccess or onRequestFailed, and each of them hides the
 * progress bar that was shown at submission.
 */
package com.welbenia.dynacare.lab.pdf

import android.content.DialogInterface
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.appcompat.widget.LinearLayoutCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.PdfTypeModel
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.Utils

class PdfResults : BaseFragment(), PdfResultsContract.View {
    override fun getPageStringKey(): String {
        return "profile_new_email"
    }

    private lateinit var presenter: PdfResultsContract.Presenter

    /**
     * All four fields are filled from the arguments in onViewCreated, and each one falls back to
     * an empty string when its argument is absent.
     */
    private var pdfReqNo = ""
    private var pdfDate = ""
    private var pdfOrderState = ""
    private var pdfOrderBy = ""

    /**
     * Holds "summary" or "full" and is sent as given. It is null only until initView runs, and the
     * submit button cannot be reached before initView.
     */
    private var pdfTypeToPost : String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_pdfreport, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is created before the early return, so it exists even on a screen that has
        // no order number.
        presenter = PdfResultsPresenter(this)
        pdfReqNo = arguments?.getString("pdforder") ?: ""

        // If the order number is empty, initView is skipped: the layout shows its defaults and has
        // no click listeners, so nothing can be submitted.
        if (pdfReqNo.isEmpty()) return

        pdfDate = arguments?.getString("pdfdate") ?: ""
        pdfOrderState = arguments?.getString("pdftype") ?: ""
        pdfOrderBy = arguments?.getString("pdforderby") ?: ""

        initView()
    }

    private fun initView() {

        // view is non-null here because initView is only called from onViewCreated.
        val pdfreportSummaryradio : RadioButton = view!!.findViewById(R.id.pdfreport_summaryradio)


        pdfreportSummaryradio.isChecked = true
        // This default matches the pre-checked radio, so submitting without touching the choice
        // sends "summary".
        pdfTypeToPost = "summary"



        val pdfreportHeader : TextView = view!!.findViewById(R.id.pdfreport_header)
        pdfreportHeader.text = pdfOrderState

        val pdfreportDate : TextView = view!!.findViewById(R.id.pdfreport_date)
        pdfreportDate.text = Utils.formatDateToUiUse(pdfDate)

        val pdfreportOrderby : TextView = view!!.findViewById(R.id.pdfreport_orderby)
        // The resource string is used as the FlashClient lookup key, and the resource itself is
        // used whenever the lookup returns null. For example, a label "L" and an order-by value
        // "B" produce "L : B".
        val orderbyLabel = FlashClient.getString(getString(R.string.labs_pdf_orderby)) ?: getString(R.string.labs_pdf_orderby)
        pdfreportOrderby.text = "$orderbyLabel : $pdfOrderBy"

        val pdfreportReq : TextView = view!!.findViewById(R.id.pdfreport_order)
        val orderLabel = FlashClient.getString(getString(R.string.labs_pdf_order)) ?: getString(R.string.labs_pdf_order)
        pdfreportReq.text = "$orderLabel $pdfReqNo"

        view!!.findViewById<FlashButton>(R.id.pdfreport_createpdf).setOnClickListener { preparePdfTypePostModel() }

        view!!.findViewById<FlashButton>(R.id.pdfreport_cancel).setOnClickListener { findNavController().popBackStack() }

        // This button belongs to the processed layout that onRequestSuccess reveals.
        view!!.findViewById<FlashButton>(R.id.pdf_confirmation_btn).setOnClickListener { findNavController().popBackStack() }



        // Each radio click sets the type and then sets the other radio to the opposite state:
        // after a click, summary is checked, so full is unchecked.
        view!!.findViewById<RadioButton>(R.id.pdfreport_summaryradio).setOnClickListener {  pdfTypeToPost = "summary"
            view!!.findViewById<RadioButton>(R.id.pdfreport_fullradio).isChecked = !view!!.findViewById<RadioButton>(R.id.pdfreport_summaryradio).isChecked}

        view!!.findViewById<RadioButton>(R.id.pdfreport_fullradio).setOnClickListener { pdfTypeToPost = "full"
            view!!.findViewById<RadioButton>(R.id.pdfreport_summaryradio).isChecked = !view!!.findViewById<RadioButton>(R.id.pdfreport_fullradio).isChecked}


        // Tapping anywhere on a card sets both radios explicitly, matching the radio behavior.
        view!!.findViewById<ConstraintLayout>(R.id.summarycard  ).setOnClickListener {pdfTypeToPost = "summary"
            view!!.findViewById<RadioButton>(R.id.pdfreport_summaryradio).isChecked = true
            view!!.findViewById<RadioButton>(R.id.pdfreport_fullradio).isChecked = false}

        view!!.findViewById<ConstraintLayout>(R.id.fullcard).setOnClickListener {pdfTypeToPost = "full"
            view!!.findViewById<RadioButton>(R.id.pdfreport_fullradio).isChecked = true
            view!!.findViewById<RadioButton>(R.id.pdfreport_summaryradio).isChecked = false}




    }


    private fun preparePdfTypePostModel() {
        // The progress bar stays up until one of the two outcome callbacks hides it.
        showProgressBar()
        // Any value other than "full" is logged as the summary event.
        if (pdfTypeToPost == "full")
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Lab Results","labs_pdf_full")
        else analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT,"My Lab Results","labs_pdf_summary")
        presenter.submitPdfRequired(
            PdfTypeModel(pdfReqNo,pdfTypeToPost)
        )
    }

    override fun onRequestFailed(exception: Exception) {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT,"Error Event","we failed to get api result")
        // The dialog is shown only while the fragment is attached, but the progress bar and the
        // analytics run either way. The dialog's button leaves the screen.
        if (isAdded) {
            showDialog("", FlashClient.getString(getString(R.string.error_internal_title)) ?: getString(R.string.error_internal_title)
                , FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok), "", DialogInterface.OnClickListener { _, _ ->
                findNavController().popBackStack()
            })
        }
    }

    override fun onRequestSuccess() {
        hideProgressBar()
        // Swaps the selection layout for the confirmation layout, whose button pops back; a screen
        // left before the answer has no view to change.
        view?.findViewById<LinearLayoutCompat>(R.id.pdfreport_unprocessedlayout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.pdfreport_processedlayout)?.visibility = View.VISIBLE

    }



}
