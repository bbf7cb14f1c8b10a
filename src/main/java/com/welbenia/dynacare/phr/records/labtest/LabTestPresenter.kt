/*
 * Looks up self-reported test types for a search string on an IO thread and hands the results to
 * the view on the main thread; both scopes share one Job, so unsubscribe stops all running work.
 */
package com.welbenia.dynacare.phr.records.labtest

import com.welbenia.dynacare.phr.records.RecordRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LabTestPresenter(val view: LabTestContract.View) : LabTestContract.Presenter {

    override fun subscribe() {

    }

    private val job = Job()
    internal val ioScope = CoroutineScope(Dispatchers.IO + job)
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    override fun unsubscribe() {
        job.cancel()
    }

    override fun searchType(search: String) {
        uiScope.launch {
            val list = withContext(ioScope.coroutineContext) {
                RecordRepo().getSelfReportedTestsTypes(search)
            }
            // A null or empty result leaves the view's current list unchanged.
            if (list != null && list.size > 0) {
                view.updateData(list)
            }
        }
    }

}
