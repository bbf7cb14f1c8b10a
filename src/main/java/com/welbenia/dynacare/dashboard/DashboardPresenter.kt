/*
 * Coordinates the dashboard screen by fetching the lab watchlist, single lab results and lab
 * history in coroutines and passing each outcome to the view. It also forwards callbacks from
 * DashboardRepo, such as progress, notifications and failures, to the view. Work starts on the UI
 * scope, switches to the IO context for repository calls, and returns to the UI to update the
 * view. Calls should follow the order subscribe, then the fetch methods, then unsubscribe.
 */
package com.welbenia.dynacare.dashboard

import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.dashboard.model.Progress
import com.welbenia.dynacare.dashboard.model.ResultsBean
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.LabRepository
import com.welbenia.dynacare.lab.LabResults
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Http500Exception
import com.welbenia.utils.Utils
import java.util.Calendar
import org.koin.standalone.inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardPresenter(val view: DashboardContract.View) : DashboardContract.Presenter {

    private val coroutineManager: CoroutineManager by inject()
    /**
     * The repo gets this presenter so it can report results back through updateUI, updateProgress
     * and onFailed.
     */
    private val repo: DashboardRepo = DashboardRepo(this)
    private val labRepo: LabRepository = LabRepository()
    /**
     * Every lab result fetched by getLabResult is added here, and this class never removes items
     * from it.
     */
    private val watchListArray = ArrayList<LabResults>()

    private val dataProvider: LabDataProvider by inject()
    private val userRepo: AccountRepo by inject()
    override fun onFailed(exception: Exception) {
        // Only HTTP 500 failures reach the view; other exceptions are ignored.
        if (exception is Http500Exception) {
            view.showInternalError()
        }
    }

    override fun updateUI(showNotification: Boolean, results: List<ResultsBean>?) {
        view.updateUi(showNotification, results)
    }

    override fun subscribe() {
        dataProvider.resume()
        // getRef runs on the IO scope, while checkNotifications runs on the caller's thread.
        coroutineManager.ioScope.launch {
            repo.getRef()
        }
        repo.checkNotifications()
    }

    override fun unsubscribe() {
        // Cancelling the shared scopes stops any fetch still running, so its view callback never
        // fires.
        coroutineManager.cancel()
        repo.cancel()
    }

    override fun uploadHealthData() {
        repo.prepareHealthData()
    }


    override fun updateProgress(list: ArrayList<Progress>) {
        view.updateProgress(list)
    }

    override fun updateLayoutManagerPosition(position: Int) {
        view.updateLayoutManagerPositionOnView(position)
    }

    override fun setProgressWithoutPermission() {
        view.setProgressWithoutPermission()
    }

    override fun getDashboard() {
        val endDateCal = Calendar.getInstance()
        // endDate must be formatted before the calendar is moved back; otherwise both bounds would
        // be the same day.
        val endDate = Utils.calendarToQueryParam(endDateCal)
        endDateCal.add(Calendar.YEAR, -1)
        val startDate = Utils.calendarToQueryParam(endDateCal)


        // If the coroutine fails, the handler's lambda sends null to the view, the same result the
        // view gets when lab access is not allowed.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(view) {
            view.updateDashboard(null)
        }) {
            if (userRepo.checkLabAllowed().not())
                view.updateDashboard(null)
            else {
                val watchlist = withContext(coroutineManager.ioScope.coroutineContext) {
                    repo.getWatchlist(startDate, endDate)
                }
                view.updateDashboard(watchlist)
            }
        }
    }

    override fun updateDashboard(shouldUpdateWatchlist: Boolean) {
        dataProvider.refresh()
        // Without braces, only getDashboard depends on the flag; the upload and getRef calls
        // always run.
        if(shouldUpdateWatchlist)
        getDashboard()
        uploadHealthData()
        coroutineManager.ioScope.launch {
            repo.getRef()
        }
    }

    override fun getLabResult(id: String, loinCode: String, obrId: Int) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(view){
            view.updateLabResult(id, loinCode, obrId, null)
        }) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                labRepo.getLabResults(id)
            }

            result?.let {

                // The result is stamped with the requisition id before it is cached, so the cache
                // stores the id too.
                it.requisitionNumber = id
                watchListArray.add(it)

                // cache result
                dataProvider.addLabResult(it, id)

                view.updateLabResult(id, loinCode, obrId, it)
            } ?: run {
                view.updateLabResult(id, loinCode, obrId, null)
            }
        }

    }

    override fun getLabHistory(loinCode: String, startDate: String, endDate: String, position: Int) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(view) {
            view.updateLabHistory(loinCode, null, position)
        }) {
            val history = withContext(coroutineManager.ioScope.coroutineContext) {
                labRepo.getLabHistory(loinCode, startDate, endDate)
            }

            // position is passed back unchanged so the view can tell which row the history belongs
            // to.
            view.updateLabHistory(loinCode, history, position)
        }
    }

    override fun removeFromWatchList(loinCode: String) {
        dataProvider.deleteFromWatchList(loinCode)
    }

}
