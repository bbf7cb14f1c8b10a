/*
 * Declares the presenter and view pair for the dashboard screen. The Presenter takes requests such
 * as loading the dashboard, a lab result or a lab history, and it receives failures through
 * onFailed. The View gets results back through update callbacks that repeat the request's keys
 * next to a nullable payload.
 */
package com.welbenia.dynacare.dashboard

import com.welbenia.dynacare.dashboard.insight.InsightsAdapter
import com.welbenia.dynacare.dashboard.model.Progress
import com.welbenia.dynacare.dashboard.model.ResultsBean
import com.welbenia.dynacare.dashboard.progress.ProgressAdapter
import com.welbenia.dynacare.dashboard.watchlist.WatchlistAdapter
import com.welbenia.dynacare.lab.LabHistory
import com.welbenia.dynacare.lab.LabResults
import com.welbenia.dynacare.lab.Watchlist
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView

interface DashboardContract {
    interface Presenter : BasePresenter {
        fun updateUI(showNotification: Boolean, results: List<ResultsBean>?)
        fun updateDashboard(shouldUpdateWatchlist: Boolean)
        fun getLabResult(id: String, loinCode: String, obrId: Int)
        /**
         * A request here has a counterpart in updateLabHistory, which takes the same loinCode and
         * a position, so a history can be tied back to the row that asked for it.
         */
        fun getLabHistory(loinCode: String, startDate: String, endDate: String, position: Int)
        fun updateProgress(list: ArrayList<Progress>)
        fun updateLayoutManagerPosition(position: Int)
        fun removeFromWatchList(loinCode: String)
        fun getDashboard()
        fun setProgressWithoutPermission()
        fun uploadHealthData()
        fun onFailed(exception: Exception)
    }

    /**
     * The View is also the click listener for the watchlist, progress and insights adapters, so
     * clicks from all three lists reach the same screen object.
     */
    interface View
        : BaseView<Presenter>,
        WatchlistAdapter.WatchlistClickListener,ProgressAdapter.ProgressClickListener,
            InsightsAdapter.InsightsClickListener {
        fun updateUi(showNotification: Boolean, results: List<ResultsBean>?)
        // data is nullable, so an implementation must handle a request that returned nothing.
        fun updateLabResult(reqId: String, loinCode: String, obrId: Int, data: LabResults?)
        fun updateLabHistory(loinCode: String, data: LabHistory?, position: Int)
        fun updateProgress(list: ArrayList<Progress>)
        fun updateLayoutManagerPositionOnView(position: Int)
        fun updateDashboard(data: Watchlist?)
        fun setProgressWithoutPermission()

    }
}
