/*
 * Serves the lab search screen by loading the practitioner list once at construction and answering
 * searches through the injected LabDataProvider. Loading starts on the manager's UI scope, fetches
 * through SearchRepo on the IO context, and hands the list to the view, and any exception gives
 * the view null instead. unsubscribe pauses the data provider and cancels the coroutines.
 */
package com.welbenia.dynacare.lab.search

import com.welbenia.dynacare.lab.LabContract
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SearchPresenter(val view: SearchContract.View) : LabContract.LabSearchPresenter,
    KoinComponent {
    override fun subscribe() {

    }

    private val repo = SearchRepo()
    private val dataProvider: LabDataProvider by inject()
    private val coroutineManager: CoroutineManager by inject()

    /**
     * Must stay below the property declarations, since initializers run in order and
     * getPractitioners needs repo and the injected manager.
     */
    init {
        getPractitioners()
    }

    override fun unsubscribe() {
        dataProvider.pause()
        coroutineManager.cancel()
    }

    private fun getPractitioners() {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler2(view) {
            view.onPractitionersReceived(null)
        }) {
            val response = withContext(coroutineManager.ioScope.coroutineContext)
            {
                repo.fetchPractitioners()
            }
            run {
                view.onPractitionersReceived(response)
            }
        }
    }

    override fun getSearchResultByName(name: String): ArrayList<SearchResult> {
        return dataProvider.getSearchResultByName(name)
    }

    override fun getSearchResultByOrderNumber(orderNumber: String): ArrayList<SearchResult> {
        return dataProvider.getSearchResultByOrderNumber(orderNumber)
    }

    override fun getSearchResultByDate(startDate: String, endDate: String): ArrayList<SearchResult> {
        return dataProvider.getSearchResultByDate(startDate, endDate)
    }


}
