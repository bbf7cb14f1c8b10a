/*
 * Looks up drug identification numbers for the medication view and turns a chosen result into a
 * Medication. searchDin runs the lookup on the injected manager's IO context and keeps non-empty
 * results in data before showing them. onItemClick then reads data at the adapter position the
 * view passes back, so it depends on an earlier successful search. unsubscribe cancels the
 * manager's work.
 */
package com.welbenia.dynacare.phr.records.medication

import com.welbenia.dynacare.phr.DINItem
import com.welbenia.dynacare.phr.Medication
import com.welbenia.dynacare.phr.records.RecordRepo
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject
import java.util.ArrayList

class MedicationPresenter(val view: MedicationContract.View) : MedicationContract.Presenter {

    override fun subscribe() {

    }

    override fun unsubscribe() {
        coroutineManager.cancel()
    }

    private var searchJob: Job? = null

    override fun searchDin(dinNumber: String) {
        // A newer search replaces one still running, so older results never overwrite it.
        searchJob?.cancel()
        searchJob = coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view, view::updateError)) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                val repo = RecordRepo()
                repo.getDIN("medications/DIN", dinNumber)
            }

            // Only keep the results when the search actually found something
            result?.let {
                if (it.size > 0) {
                    data = it
                    view.updateData(it)
                } else {
                    view.updateError()
                }
            } ?: run {
                view.updateError()
            }
        }
    }

    private val coroutineManager: CoroutineManager by inject()

    internal var data: ArrayList<DINItem>? = null

    override fun onItemClick(adapterPos: Int) {
        // Before any successful search data is null, so item is null and the Medication gets a
        // null DIN with empty name and strength.
        val item = data?.get(adapterPos)
        val medication = Medication("", item?.DIN, item?.brandName ?: "", item?.strength ?: "")
        view.itemClickedData(medication)
    }
}
