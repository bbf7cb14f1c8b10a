/*
 * Runs each search in the IO context and handles the outcome in the UI scope: a non-null list goes
 * to the matching update method, and null goes to updateError. Both searches use the injected
 * CoroutineManager, so unsubscribe cancels any search still running; thrown exceptions go to the
 * handler built from showInternalError and updateError.
 */
package com.welbenia.dynacare.phr.records.vaccination

import com.welbenia.dynacare.phr.records.RecordRepo
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.standalone.inject

class VaccinePresenter(val view: VaccineContract.View) : VaccineContract.Presenter {

    private val coroutineManager: CoroutineManager by inject()

    override fun subscribe() {
    }

    override fun unsubscribe() {
        coroutineManager.cancel()
    }

    override fun searchPurpose(searchText: String) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(view::showInternalError, view::updateError)) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                // A new RecordRepo is created for each search.
                RecordRepo().searchPurpose(searchText)
            }
            if (result != null) {
                view.updatePurposeData(result)
            } else
                view.updateError()
        }
    }

    /**
     * Same path as searchPurpose, but it also passes the purpose, and a result goes to
     * updateDrugData.
     */
    override fun searchName(searchText: String, purpose: String) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(view::showInternalError, view::updateError)) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                RecordRepo().searchName(searchText, purpose)
            }
            if (result != null) {
                view.updateDrugData(result)
            } else
                view.updateError()
        }
    }

}
