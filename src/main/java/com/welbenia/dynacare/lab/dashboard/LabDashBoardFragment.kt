/*
 * Shows the signed-in user's lab orders in a list, or an empty panel when lab access is not
 * allowed or no orders exist. The fragment asks the presenter to load data, and a local broadcast
 * receiver is told when data is ready. The receiver calls back into the presenter, which pushes
 * order lists and per-order results into the adapter through the view methods. Taps in the adapter
 * come back as callbacks that either request one order's results or navigate to the details, PDF
 * or search screens. An "id" argument makes the list scroll once to that order.
 */
package com.welbenia.dynacare.lab.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.lab.LabContract
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.LabOrderModel
import com.welbenia.dynacare.lab.LabResultDisplayModel
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.NavClickListener
import com.welbenia.utils.SearchClickListener
import com.welbenia.utils.SingleClickListener

import kotlinx.android.synthetic.main.fragment_lab_results.view.*

import org.koin.android.ext.android.inject

class LabDashBoardFragment : BaseFragment(), LabContract.LabDashboardView, SearchClickListener,
        LabDashBoardContract.LabDashboardAdapterCallback, NavClickListener {

    /**
     * The adapter and presenter are fields, so they outlive a recreated view; a new view whose
     * adapter already holds items skips the reload in initView.
     */
    private val adapter = LabDashBoardAdapter(this)
    private val presenter = LabDashboardPresenter(this)
    private val userRepo: AccountRepo by inject()
    private var layoutManager: LinearLayoutManager? = null

    /**
     * It snaps to the start, so the requested order lands at the top of the list rather than just
     * inside the bottom edge.
     */
    private var smoothScroller: RecyclerView.SmoothScroller? = null

    /**
     * The analytics event fires on every view creation, including when the user returns to this
     * screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setOnSearchClickListener(this)
        setOnNavClickListener(this)

        analyticManager.trackAnalyticsEvent(
                AnalyticEventType.SELECT_EVENT,
                "Navigation",
                "nav_labs"
        )

        return inflater.inflate(R.layout.fragment_lab_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar starts hidden; initView shows it again only when it starts a load.
        hideProgressBar()

        // The receiver is registered before initView asks for orders, so the broadcast that
        // answers that request has a listener.
        setupLabBroadCast()
        initView()
    }

    private fun initView() {
        // When labs are not allowed, the adapter is never attached, nothing is loaded and no
        // scroll is attempted.
        if (!userRepo.checkLabAllowed()) {
            showNoLabAllowed()
            return
        }
        view!!.lab_result_empty_layout?.visibility = View.GONE
        view!!.lab_result_rv?.visibility = View.VISIBLE
        layoutManager = LinearLayoutManager(context)
        view!!.lab_result_rv?.layoutManager = layoutManager
        view!!.lab_result_rv?.adapter = adapter
        // The list is filled later, when the LAB_ORDERS_ACTION broadcast reaches onNotifyLabOrder.
        if (adapter.itemCount <= 0) {
            showProgressBar()
            presenter.onPreLoad()
        }
        (activity as MainActivity).getPdfOverlayScreen()
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        // A missing argument becomes an empty id, which means no scroll.
        val id = arguments?.getString("id") ?: ""

        // Scroll once to the requested order, then drop the argument so it is not reused
        if (id.isNotEmpty()) {
            if (view!!.lab_result_rv.visibility == View.VISIBLE) {
                // The scroll is posted to the view's queue, so it runs after the pending work
                // already queued for the list instead of inside initView.
                view!!.lab_result_rv?.post(object : Runnable {
                    override fun run() {
                        arguments?.clear()
                        // The index comes from the data provider's order list, which is the same
                        // source as the list the adapter shows.
                        val indexPos = presenter.getIndexPositionByReq(id)
                        smoothScroller?.let { scroller ->
                            scroller.targetPosition = indexPos
                            layoutManager?.startSmoothScroll(scroller)
                        }
                    }
                })
            }
        }
    }

    /**
     * FlashClient is looked up with the resource text as its key. When it returns null, the
     * resource text itself is shown.
     */
    private fun showNoLabAllowed() {
        hideProgressBar()
        view!!.lab_result_empty_layout.visibility = View.VISIBLE
        view!!.lab_result_rv.visibility = View.GONE
        view!!.lab_empty_title.text = FlashClient.getString(getString(R.string.labs_not_verified_title))
                ?: getString(R.string.labs_not_verified_title)
        view!!.lab_empty_desc.text = FlashClient.getString(getString(R.string.labs_not_verified_content))
                ?: getString(R.string.labs_not_verified_content)
    }

    override fun onResume() {
        super.onResume()

        (activity as BaseActivity).animateBottomNavUp()
        (activity as BaseActivity).setToolBarVisibility(true)
    }

    /**
     * checkTimestamp drops rapid repeat taps. The destination check keeps a late second tap from
     * firing this action after the user has already left the lab screen.
     */
    override fun onSearchClicked() {
        if (SingleClickListener.checkTimestamp()) {
            val navController = findNavController()
            if (navController?.currentDestination?.id == R.id.navigation_lab) {
                navController?.navigate(R.id.action_navigation_lab_to_SearchFragment)
            }
        }
    }

    /**
     * This uses the same double-tap and destination guard as search, but leads to the PDF list.
     */
    override fun onNavClicked() {
        if (SingleClickListener.checkTimestamp()) {
            val navController = findNavController()
            if (navController?.currentDestination?.id == R.id.navigation_lab) {
                navController?.navigate(R.id.action_navigation_lab_to_pdfListFragment)
            }
        }
    }

    /**
     * The spinner is hidden, and exactly one of the empty panel or the list is visible afterwards.
     */
    private fun toggleLabEmpty(isLabEmpty: Boolean) {
        hideProgressBar()
        view!!.lab_result_empty_layout.visibility = if (isLabEmpty) View.VISIBLE else View.GONE
        view!!.lab_result_rv.visibility = if (isLabEmpty) View.GONE else View.VISIBLE
    }

    /**
     * An empty list clears the adapter by passing null instead of an empty list.
     */
    override fun updateLabOrderList(data: ArrayList<LabOrderModel>) {
        if (data.size > 0) {
            toggleLabEmpty(false)
            adapter.updateData(data)
        } else {
            toggleLabEmpty(true)
            adapter.updateData(null)
        }
    }


    /**
     * pos is the adapter position from itemClick. It goes out through requestLabResult and comes
     * back as the broadcast's "indexPos" extra.
     */
    override fun updateLabResult(data: ArrayList<LabResultDisplayModel>?, pos: Int) {
        adapter.updateLabResult(data, pos)
    }

    /**
     * Nothing is shown here; the results arrive later through LAB_RESULT_ACTION.
     */
    override fun itemClick(reqId: String, adapterPosition: Int) {
        presenter.requestLabResult(reqId, adapterPosition)
    }

    override fun testClick(reqId: String, loinCode: String, obrId: Int?) {
        if (SingleClickListener.checkTimestamp()) {
            val bundle = Bundle()
            bundle.putString("id", reqId)
            bundle.putString("loinCode", loinCode)
            // "obrId" is left out of the bundle when null, so the details screen finds no such
            // key, not a default number.
            obrId?.let {
                bundle.putInt("obrId", it)
            }
            findNavController().navigate(R.id.action_navigation_lab_to_labDetailsFragment, bundle)
        }
    }

    override fun pdfClicked(labOrder: LabOrderModel) {
        if (SingleClickListener.checkTimestamp()) {
            analyticManager.trackAnalyticsEvent(
                    AnalyticEventType.SELECT_EVENT,
                    "My Lab Results",
                    "labs_pdf"
            )

            // The PDF screen reads the order's date, state, orderer and requisition number under
            // these keys.
            val bundle = Bundle()
            bundle.putString("pdfdate", labOrder.sampleCollectionDate)
            bundle.putString("pdftype", labOrder.orderState)
            bundle.putString("pdforderby", labOrder.orderedBy)
            bundle.putString("pdforder", labOrder.requisitionNumber)
            findNavController().navigate(R.id.action_navigation_lab_to_pdfResults, bundle)
        }
    }

    override fun showDialog() {
    }

    override fun hideProgress() {
        hideProgressBar()
    }

    override fun getPageStringKey(): String {
        return "lab_main"
    }

    private fun setupLabBroadCast() {
        // The same receiver handles both actions. Broadcasts that arrive while the fragment is not
        // added are ignored.
        br = object: BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                if (isAdded) {
                    when (intent?.action) {
                        LabDataProvider.LAB_ORDERS_ACTION -> {
                            presenter.onNotifyLabOrder()
                        }
                        LabDataProvider.LAB_RESULT_ACTION -> {
                            val extras = intent.extras
                            // Missing extras fall back to an empty id and position 0.
                            presenter.onNotifyLabResult(extras?.getString("reqId") ?: "", extras?.getInt("indexPos") ?: 0)
                        }
                    }
                }
            }
        }

        // Registration happens on every onViewCreated, and context!! throws if the fragment is not
        // attached.
        LocalBroadcastManager.getInstance(context!!).apply {
            registerReceiver(br, IntentFilter(LabDataProvider.LAB_ORDERS_ACTION))
            registerReceiver(br, IntentFilter(LabDataProvider.LAB_RESULT_ACTION))
        }
    }

}
