/*
 * Shows the personal health record dashboard as a scrolling list that a presenter fills.
 * onCreateView creates the presenter, onViewCreated attaches the list and calls subscribe, and
 * onDestroyView calls unsubscribe, so the lateinit presenter is set before either of those uses
 * it. The presenter answers through updateData with records or showDialog on failure, and both
 * switch between the list and an empty view. Row callbacks from the adapter scroll toggled rows
 * into view, send edits to MainActivity and send confirmed deletions back to the presenter.
 */
package com.welbenia.dynacare.phr.dashboard

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.PhrDisplayModel
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import kotlinx.android.synthetic.main.fragment_phr.*
import java.util.ArrayList

class PhrFragment : BaseFragment(), PhrContract.View, PhrContract.PhrAdapterMainCallback {

    private lateinit var presenter: PhrContract.Presenter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Built with the fragment, not the view, and given this fragment as its callback, so row
     * toggles, edits and deletes come back to childVisibility, onEdit and onDelete.
     */
    private val adapter: PhrAdapterMain = PhrAdapterMain(this)
    /**
     * Pixel gap left above a row when childVisibility scrolls it into view.
     */
    private val scrollOffSet = 30

    override fun getPageStringKey(): String {
        return "phr_main"
    }

    /**
     * The when has no else branch, so a new PhrTypes value will not compile until it gets a path;
     * MEDICATION and MEDICATION_SELECTOR both map to "medications".
     */
    override fun getPathByType(type: PhrTypes): String {
        return when (type) {
            PhrTypes.APPOINTMENT -> "appointments"
            PhrTypes.MEDICATION -> "medications"
            PhrTypes.MEDICATION_SELECTOR -> "medications"
            PhrTypes.LAB -> "selfReportedTests"
            PhrTypes.VACCINATION -> "vaccines"
            PhrTypes.PHARMACY -> "pharmacies"
            PhrTypes.HEALTH_CARE -> "practitioners"
            PhrTypes.ALLERGIES -> "allergies"
            PhrTypes.MEDICAL_HISTORY -> "medicalHistories"
            PhrTypes.FAMILY_HISTORY -> "familyHistories"
            PhrTypes.SOCIAL_HISTORY -> "socialHistory"
            PhrTypes.LIFE_STYLE -> "lifestyleFactors"
            PhrTypes.HEALTH -> "health"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        presenter = PhrPresenter(this)
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.SELECT_EVENT,
            "Navigation",
            "nav_phr"
        )

        return inflater.inflate(R.layout.fragment_phr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgressBar()
        // Kept in a field because childVisibility asks it which positions are visible.
        layoutManager = LinearLayoutManager(view.context)
        phr_rv.layoutManager = layoutManager
        phr_rv.adapter = adapter
        // The !! throws if the fragment has no context at this point.
        phr_rv.addItemDecoration(PhrDashboardDividerDecorator(context!!))
        // The progress bar shown above stays up until updateData or showDialog hides it.
        presenter.subscribe()
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).setFabVisibility(true)
        (activity as BaseActivity).animateBottomNavUp()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unsubscribe()
    }

    private fun checkListVisibility() {
        // With no items the empty view replaces the list, and its header, body and bottom texts
        // get uniform auto-sizing in 1dip steps: header 10 to 35dip in bold, the others 4 to
        // 16dip.
        if (adapter.itemCount > 0) {
            vh_phr_empty_view.visibility = View.GONE
            phr_rv.visibility = View.VISIBLE
        } else {
            vh_phr_empty_view.visibility = View.VISIBLE
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                phr_empty_header, 10, 35, 1, TypedValue.COMPLEX_UNIT_DIP
            )
            phr_empty_header.setTypeface(phr_empty_header.typeface, Typeface.BOLD)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                phr_empty_body, 4, 16, 1, TypedValue.COMPLEX_UNIT_DIP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                phr_empty_bottom, 4, 16, 1, TypedValue.COMPLEX_UNIT_DIP
            )
            phr_rv.visibility = View.GONE
        }
    }

    override fun showDialog() {
        hideProgressBar()
        // Each text is looked up in FlashClient using the local string as its key, and the local
        // string itself is used when the lookup returns null.
        showDialog(
            FlashClient.getString(getString(R.string.error_title)) ?: getString(R.string.error_title),
            FlashClient.getString(getString(R.string.error_desc)) ?: getString(R.string.error_desc)
        )
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.ERROR_EVENT,
            "Error Event",
            "we failed to get api result"
        )
        // Decides between the list and the empty view, so a failed load with no earlier data shows
        // the empty view.
        checkListVisibility()
    }

    override fun updateData(models: ArrayList<PhrDisplayModel>) {
        // Results that arrive after the fragment is detached are dropped, since the activity cast
        // below needs an attached activity.
        if (isAdded) {
            adapter.setData(models)
            checkListVisibility()
            hideProgressBar()
            (activity as BaseActivity).setFabVisibility(true)
        }
    }

    override fun childVisibility(isOpen: Boolean, position: Int) {
        // Scroll the toggled item into view when it is cut off at the top or sits at the bottom edge
        if (position == layoutManager.findFirstVisibleItemPosition()) {
            if (position != layoutManager.findFirstCompletelyVisibleItemPosition()) {
                layoutManager.scrollToPositionWithOffset(position, scrollOffSet)
            }
        } else if (position == layoutManager.findLastVisibleItemPosition() || position == layoutManager.findLastCompletelyVisibleItemPosition()) {
            layoutManager.scrollToPositionWithOffset(position, scrollOffSet)
        }
        // Rebinds the row so it redraws in its new open or closed state.
        phr_rv.adapter?.notifyItemChanged(position)
    }

    override fun onEdit(type: PhrTypes, id: String, position: Int) {
        (activity as MainActivity).onRecordEditNav(type, id)
    }

    override fun onDelete(type: PhrTypes, id: String, position: Int) {
        showDialog(FlashClient.getString(getString(R.string.are_u_sure)) ?: getString(R.string.are_u_sure),
                FlashClient.getString(getString(R.string.phr_delete_desc)) ?: getString(R.string.phr_delete_desc),
                FlashClient.getString(getString(R.string.yes)) ?: getString(R.string.yes),
                FlashClient.getString(getString(R.string.no)) ?: getString(R.string.no),
                DialogInterface.OnClickListener { _, _ ->
                    showProgressBar()
                    // The delete only runs from the positive-button listener, after the progress
                    // bar is shown.
                    presenter.onDelete(type, id, position)
                })
    }
}
