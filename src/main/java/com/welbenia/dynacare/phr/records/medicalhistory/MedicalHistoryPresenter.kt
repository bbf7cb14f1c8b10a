/*
 * Loads medical conditions from the injected PHR repository off the main thread and passes them to
 * the view, with failures routed through an exception handler tied to the view.
 */
package com.welbenia.dynacare.phr.records.medicalhistory

import com.welbenia.dynacare.phr.dashboard.PhrRepository
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class MedicalHistoryPresenter(private val view: RecordContract.MedicalHistoryContract.View) :
    RecordContract.MedicalHistoryContract.Presenter {

    private val coroutineManager by inject<CoroutineManager>()
    private val phrRepo by inject<PhrRepository>()

    override fun getMedicalConditions() {

        // The handler is given the view's internal-error display and a callback that hands the
        // view a null list.
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler2(
                view::showInternalError,
                { view.updateMedicalConditions(null) })
        ) {
            val list = withContext(coroutineManager.ioScope.coroutineContext) {
                phrRepo.getMedicalConditions()
            }
            view.updateMedicalConditions(list)
        }

    }

}
