/*
 * Runs the home dashboard as the View side of a presenter contract. onViewCreated builds a
 * DashboardPresenter, requests the dashboard and subscribes, and the presenter then calls back
 * into updateUi, updateDashboard, updateProgress, updateLabResult and updateLabHistory to fill
 * three areas: a progress carousel, an insights article list and a lab-test watchlist. The
 * carousel shows only while Google Fit permission is granted; otherwise a tappable placeholder
 * asks for it, and this check runs again on every onResume. Swipe-to-refresh is disabled while the
 * progress bar shows and re-enabled when it hides, and local broadcasts about new lab results or
 * PDFs reveal banners that open the lab screen.
 */
package com.welbenia.dynacare.dashboard

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.insight.InsightFragment
import com.welbenia.dynacare.dashboard.insight.InsightsAdapter
import com.welbenia.dynacare.dashboard.model.Progress
import com.welbenia.dynacare.dashboard.model.ResultsBean
import com.welbenia.dynacare.dashboard.progress.ProgressAdapter
import com.welbenia.dynacare.dashboard.watchlist.WatchlistAdapter
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.LabHistory
import com.welbenia.dynacare.lab.LabResults
import com.welbenia.dynacare.lab.Watchlist
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SingleClickListener
import com.welbenia.utils.Utils
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import java.util.ArrayList
import java.util.Calendar

/**
 * watchlistAdapter is assigned only in updateDashboard when tests are present, and progressAdapter
 * only in setupProgressWithPermission; updateLabHistory, removeWatchlist and updateProgress rely
 * on that assignment having happened.
 */
class DashboardFragment : BaseFragment(), DashboardContract.View {

    private lateinit var presenter: DashboardContract.Presenter
    private lateinit var progressAdapter: ProgressAdapter
    private lateinit var insightsAdapter: InsightsAdapter
    private lateinit var watchlistAdapter: WatchlistAdapter

    override fun getPageStringKey(): String {
        return "dashboard_main"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view inflation, so a view re-created after returning from the back stack
        // logs the navigation event again.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT,
            "Navigation", "nav_home")
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // showProgressBar also disables swipe-to-refresh, which stays off until a presenter
        // callback reaches hideProgressBar.
        showProgressBar()
        // The receiver is registered before the presenter exists, which is why its onReceive
        // checks that presenter is initialized.
        setupLabBroadCast()
        presenter = DashboardPresenter(this)
        presenter.getDashboard()

        view.findViewById<SwipeRefreshLayout>(R.id.dashboard_refresh_layout).setOnRefreshListener {
            // A visible watchlist spinner means a watchlist reload is still pending. Example: with
            // the spinner hidden, refreshWatchlist is true, so the spinner and the empty state are
            // shown and the presenter reloads the watchlist. With the spinner already showing, the
            // flag is false and the watchlist is left alone.
            val refreshWatchlist = (view.findViewById<FrameLayout>(R.id.dashboard_watchlist_content_spinner)?.visibility != View.VISIBLE)
            if (refreshWatchlist) {
                view.findViewById<FrameLayout>(R.id.dashboard_watchlist_content_spinner)?.visibility = View.VISIBLE
                onWatchListEmpty()
            }
            presenter.updateDashboard(refreshWatchlist)
        }

        // Both banners, for new lab results and for new PDFs, lead to the same lab list
        // destination through SingleClickListener's onClickChecked.
        view.findViewById<View>(R.id.dashboard_notification_layout).setOnClickListener(object : SingleClickListener() {
            override fun onClickChecked(v: View) {
                findNavController().navigate(R.id.action_navigation_home_to_LabFragment)
            }
        })
        view.findViewById<View>(R.id.dashboard_pdf_notification_layout).setOnClickListener(object : SingleClickListener() {
            override fun onClickChecked(v: View) {
                findNavController().navigate(R.id.action_navigation_home_to_LabFragment)
            }
        })
        // Called after every listener is in place; it is paired with unsubscribe in onDestroyView.
        presenter.subscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each view gets its own presenter in onViewCreated, so this one stops with its view.
        // presenter is lateinit and only set in onViewCreated; a fragment destroyed before its
        // view was created would otherwise throw here.
        if(::presenter.isInitialized) {
            presenter.unsubscribe()
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeating the permission check on each resume means a Google Fit grant given outside the
        // app switches the placeholder to the carousel when the user returns. Health data upload
        // is also triggered on every resume.
        setupProgress()
        presenter.uploadHealthData()
    }

    /**
     * Lets the presenter force the placeholder state, for example when it finds the permission
     * missing.
     */
    override fun setProgressWithoutPermission(){
        setupProgressWithoutPermission()
    }
    /**
     * Only results are used here; a null list hides the insights header and list, and any list,
     * even an empty one, shows them.
     */
    override fun updateUi(showNotification: Boolean, results: List<ResultsBean>?) {
        hideProgressBar()
        setupInsightsList(results)
    }

    override fun onProgressClicked() {

    }

    override fun onGraphClicked() {
        // Navigation happens only when SingleClickListener.checkTimestamp() returns true, the same
        // gate used by the other adapter callbacks.
        if (SingleClickListener.checkTimestamp()) {
            findNavController().navigate(R.id.action_navigation_home_to_LabFragment)
        }
    }

    override fun onLabClicked(reqId: String, loinCode: String, obrId: Int) {
        // Navigation does not happen here; it waits for the presenter to answer through
        // updateLabResult.
        presenter.getLabResult(reqId, loinCode, obrId)
    }

    override fun updateLabResult(
        reqId: String,
        loinCode: String,
        obrId: Int,
        data: LabResults?,
    ) {
        // The presenter must return non-null data before navigation happens, yet the details
        // screen receives only the three identifiers under keys "id", "loinCode" and "obrId",
        // never the LabResults object.
        if(data != null && SingleClickListener.checkTimestamp()) {
            val bundle = Bundle()
            bundle.putString("id", reqId)
            bundle.putString("loinCode", loinCode)
            bundle.putInt("obrId", obrId)

            findNavController().navigate(
                R.id.action_navigation_home_to_labDetailsFragment,
                bundle
            )
        }
    }

    override fun onDetailsClicked() {
        if (SingleClickListener.checkTimestamp()) {
            findNavController().navigate(R.id.action_navigation_home_to_LabFragment)
        }
    }

    override fun updateLayoutManagerPositionOnView(position: Int) {
        // Guarded by isAdded because the presenter may call this after the fragment has been
        // removed.
        if (isAdded) {
            requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)
                ?.layoutManager?.scrollToPosition(position)
        }
    }

    private fun setupProgress() {
        // Chooses between the carousel and the permission placeholder; the two setup methods
        // toggle the same two views in opposite ways.
        if (Utils.isGoogleFitGranted(requireContext())) {
            setupProgressWithPermission()
        } else {
            setupProgressWithoutPermission()
        }
    }

    private fun setupProgressWithPermission(){
        if(isAdded) {

            requireView().findViewById<Group>(R.id.dashboard_progress_body_group)?.visibility =
                View.GONE
            requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)?.visibility =
                View.VISIBLE
            // The adapter and scroll view setup happen once per view; later calls only toggle
            // visibility, so the transformer and scroll listener are not added twice.
            if (requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)?.adapter == null) {

                // Creating the adapter here is what lets updateProgress call
                // setupProgressWithPermission first and then progressAdapter.updateAdapter.
                progressAdapter = ProgressAdapter(this)
                requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)
                    ?.adapter = progressAdapter
                requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)
                    ?.setSlideOnFling(true)
                // Items scale between 0.8 and 1.05, pivoting on the bottom centre, so the centred
                // card is slightly enlarged and its neighbours shrink toward their bottom edge.
                requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)
                    ?.setItemTransformer(
                        ScaleTransformer.Builder()
                            .setMaxScale(1.05f)
                            .setMinScale(0.8f)
                            .setPivotX(Pivot.X.CENTER)
                            .setPivotY(Pivot.Y.BOTTOM)
                            .build()
                    )
                requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)
                    ?.addScrollStateChangeListener(object :
                        DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>{
                        override fun onScroll(
                            scrollPosition: Float,
                            currentPosition: Int,
                            newPosition: Int,
                            currentHolder: RecyclerView.ViewHolder?,
                            newCurrent: RecyclerView.ViewHolder?,
                        ) {
                        }
                        // Dims the current card to 0.3 alpha while scrolling and restores full
                        // opacity at the end. The cast assumes every holder in this view comes
                        // from ProgressAdapter.
                        override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
                            (currentItemHolder as ProgressAdapter.ViewHolder).layout.alpha =0.3f
                        }

                        override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
                            (currentItemHolder as ProgressAdapter.ViewHolder).layout.alpha =1f
                        }
                    })
            }
        }
    }

    private fun setupProgressWithoutPermission(){
        if(isAdded) {

            requireView().findViewById<Group>(R.id.dashboard_progress_body_group)?.visibility =
                View.VISIBLE
            requireView().findViewById<DiscreteScrollView>(R.id.dashboard_progress_rv)?.visibility =
                View.GONE
            // Each view referenced by the placeholder Group gets a listener that asks for Google
            // Fit permission. The lookup runs inside dashboard_progress_layout, so every
            // referenced id must exist under that layout.
            requireView().findViewById<Group>(R.id.dashboard_progress_body_group)?.referencedIds?.forEach { id ->
                requireView().findViewById<View>(R.id.dashboard_progress_layout)
                    .findViewById<View>(id).setOnClickListener {
                        Utils.askGoogleFitPermission(requireActivity())
                    }
            }
        }
    }

    override fun onInsightItemClicked(item: ResultsBean) {
        if (SingleClickListener.checkTimestamp()) {
            val bundle = Bundle()
            // A null item.data turns the analytics label into the literal text "null" through the
            // string template.
            bundle.putParcelable(InsightFragment.DATA_KEY, item.data)
            analyticManager.trackAnalyticsEvent(
                AnalyticEventType.HOME_ARTICLE_SELECT,
                "Home Screen",
                "${item.data?.title}"
            )
            findNavController().navigate(R.id.action_navigation_home_to_InsightFragment, bundle)
        }
    }

    override fun updateDashboard(data: Watchlist?) {
        hideProgressBar()

        // The spinner is hidden whether or not a watchlist arrived.
        requireView().findViewById<FrameLayout>(R.id.dashboard_watchlist_content_spinner)?.visibility = View.GONE
        // Needs non-null data and a tests count above zero; null tests count as 0. Example: data
        // with an empty tests list gives size 0 and goes to onWatchListEmpty.
        if (data != null && (data.tests?.size ?: 0) > 0) {
            requireView().findViewById<Group>(R.id.watchlist_empty_group)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.dashboard_watchlist_rv)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.dashboard_watchlist_rv)?.layoutManager =
                LinearLayoutManager(
                    this.context,
                    RecyclerView.VERTICAL,
                    false
                )

            // A fresh adapter replaces the previous one on every update, so the positions passed
            // to removeWatchlist and updateLabHistory refer to the latest data.
            watchlistAdapter = WatchlistAdapter(this)
            requireView().findViewById<RecyclerView>(R.id.dashboard_watchlist_rv)?.adapter =
                watchlistAdapter
            watchlistAdapter.updateAdapter(data)
        } else {
            onWatchListEmpty()
        }
    }

    /**
     * Also called from the refresh listener before the reload, so the empty group shows until
     * updateDashboard delivers tests.
     */
    override fun onWatchListEmpty(){
        if(isAdded) {
            requireView().findViewById<Group>(R.id.watchlist_empty_group)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.dashboard_watchlist_rv)?.visibility =
                View.GONE
        }
    }

    private fun setupInsightsList(results: List<ResultsBean>?) {
        // The articles can arrive after the view was destroyed while the fragment stays added.
        if(isAdded && view != null){

            hideProgressBar()
            if (results != null) {
                requireView().findViewById<FlashTextView>(R.id.dashboard_insights_header)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.dashboard_insights_rv)?.visibility =
                    View.VISIBLE
                // A new adapter and layout manager are built on each call, so a second result list
                // fully replaces the first.
                insightsAdapter = InsightsAdapter(this)
                requireView().findViewById<RecyclerView>(R.id.dashboard_insights_rv)?.let {
                    it.layoutManager =
                        LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
                    it.adapter = insightsAdapter
                }
                insightsAdapter.updateAdapter(results)
            }else{
                requireView().findViewById<FlashTextView>(R.id.dashboard_insights_header)?.visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.dashboard_insights_rv)?.visibility =
                    View.GONE
            }
        }
    }

    override fun updateProgress(list: ArrayList<Progress>){
        hideProgressBar()
        // Ensures the carousel is visible and progressAdapter exists before the list is handed
        // over.
        setupProgressWithPermission()
        progressAdapter.updateAdapter(list)
    }

    override fun removeWatchlist(reqId: String, loinCode: String, pos: Int) {
        val context = requireContext()
        // The title and message come from FlashClient.getString, looked up by the local string,
        // and fall back to that local string when the result is null.
        val dialog =
            AlertDialog.Builder(context).setTitle(FlashClient.getString(getString(R.string.are_u_sure))
                    ?: getString(R.string.are_u_sure))
                .setMessage(
                    FlashClient.getString(getString(R.string.home_dash_api_watchlist_remove_body))
                            ?: getString(R.string.home_dash_api_watchlist_remove_body))
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    presenter.removeFromWatchList(loinCode)
                    // The row is removed from the adapter at once by loinCode and pos, without
                    // waiting for the presenter's result.
                    watchlistAdapter.removeAtPos(loinCode, pos)
                }
                .setNegativeButton(android.R.string.no) { dialog, which ->
                    dialog.dismiss()
                }
                .show()
        // getButton is reached only because show() has already created the dialog's buttons; the
        // colour is applied afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.turquoise_blue_two
            )
        )
        // Back presses and outside taps no longer close the dialog, so only OK or No end it.
        dialog.setCancelable(false)
    }

    override fun getLabHistoryData(monthCode: Int, loinCode: String, position: Int) {
        // ALL asks for the full history by sending empty start and end dates.
        if (monthCode == LabFunctions.TrendChartPeriod.ALL.mode) {
            presenter.getLabHistory(loinCode, "", "", position)
        } else {
            val todayTs = Calendar.getInstance()
            // endDate is formatted before add() changes the same Calendar. Example: for MONTH_3,
            // endDate is today and startDate is three months earlier.
            val endDate = Utils.calendarToQueryParam(todayTs)
            when {
                monthCode == LabFunctions.TrendChartPeriod.MONTH_1.mode -> {
                    todayTs.add(Calendar.MONTH, -1)
                }
                monthCode == LabFunctions.TrendChartPeriod.MONTH_3.mode -> {
                    todayTs.add(Calendar.MONTH, -3)
                }
                monthCode == LabFunctions.TrendChartPeriod.MONTH_6.mode -> {
                    todayTs.add(Calendar.MONTH, -6)
                }
                monthCode == LabFunctions.TrendChartPeriod.YEAR_1.mode -> {
                    todayTs.add(Calendar.YEAR, -1)
                }
                else -> {
                    // Any unrecognised code falls back to a one-month window.
                    todayTs.add(Calendar.MONTH, -1)
                }
            }
            val startDate = Utils.calendarToQueryParam(todayTs)
            presenter.getLabHistory(loinCode, startDate, endDate, position)
        }
    }

    override fun updateLabHistory(loinCode: String, data: LabHistory?, position: Int) {
        // Forwards the history with its row position so the adapter can update the matching
        // watchlist row.
        watchlistAdapter.updateLabHistory(loinCode, data, position)
    }

    private fun setupLabBroadCast() {
        // A single receiver handles both actions. It ignores broadcasts that arrive before the
        // presenter exists or after the view is gone, and it only ever shows the banners, never
        // hides them.
        br = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (isAdded && view != null) {
                    if (::presenter.isInitialized) {
                        if (intent?.action == LabDataProvider.NEW_LAB_NOTIFICATION) {
                            requireView().findViewById<View>(R.id.dashboard_notification_layout)?.visibility =
                                View.VISIBLE
                        }
                        if (intent?.action == LabDataProvider.NEW_PDF_NOTIFICATION) {
                            requireView().findViewById<View>(R.id.dashboard_pdf_notification_layout)?.visibility =
                                View.VISIBLE

                        }
                    }
                }

            }
        }
        val context = requireContext()

        // Registered twice with one action per filter; onReceive tells the two actions apart by
        // comparing intent.action.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(br, IntentFilter(LabDataProvider.NEW_LAB_NOTIFICATION))
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(br, IntentFilter(LabDataProvider.NEW_PDF_NOTIFICATION))
    }

    override fun showDialog() {
    }

    override fun hideProgressBar() {
        super.hideProgressBar()
        // Presenter callbacks can arrive after the view is destroyed, so the refresh layout is
        // touched only while a view exists.
        if(isAdded && view != null) {

            // Stops the pull-to-refresh spinner and re-enables the gesture that showProgressBar
            // turned off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.dashboard_refresh_layout).isRefreshing = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.dashboard_refresh_layout).isEnabled = true
        }
    }

    override fun showProgressBar() {
        super.showProgressBar()
        // Uses requireView without a guard, so it may only be called while the view exists, as it
        // is from onViewCreated.
        requireView().findViewById<SwipeRefreshLayout>(R.id.dashboard_refresh_layout).isEnabled = false
    }
}
