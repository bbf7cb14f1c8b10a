/*
 * Passes lab details requests from the view to an injected LabDataProvider and returns the
 * provider's answers unchanged. History is requested in two steps: getLabHistory asks the provider
 * for a date range, and onLabHistoryNotified later reads the provider's current history and passes
 * it to the view. unsubscribe pauses the provider, and subscribe does nothing.
 */
package com.welbenia.dynacare.lab.details

import com.welbenia.dynacare.lab.LabContract
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.Test

import org.koin.standalone.inject

class LabDetailsPresenter(val view: LabContract.LabDetailsView) : LabContract.LabDetailsPresenter {

    private val dataProvider: LabDataProvider by inject()

    override fun onLabHistoryNotified(loinCode: String, pos:Int) {

        // The read takes no code, so the history is whatever the provider holds now. loinCode and
        // pos only tell the view which test and page to update.
        val labHistory = dataProvider.getLabHistory()

        view.updateLabHistory(loinCode, labHistory,pos)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        dataProvider.pause()
    }

    override fun addToWatchList(loinCode: String) {
        dataProvider.postToWatchList(loinCode)
    }

    override fun deleteFromWatchList(loinCode: String) {
        dataProvider.deleteFromWatchList(loinCode)
    }

    override fun getLabHistory(loinCode: String, startDate:String, endDate:String, pos:Int) {
        dataProvider.requestGetLabHistory(loinCode, startDate, endDate, pos)
    }

    override fun getDrNameByReq(reqId: String): String {
        return dataProvider.getDrNameByReq(reqId)
    }

    override fun getAllTestsInLabResults(id: String): ArrayList<Test> {
        return dataProvider.getAllTestAsList(id)
    }

    override fun getIndexPositionByLoin(loinCode: String, data:ArrayList<Test>, obrId:Int?): Int {
        return  dataProvider.getIndexPositionByLoin(loinCode, data,obrId)
    }

    override fun downloadFir(firLink: String, requisitionNumber: String, name: String) {
        dataProvider.downloadFir(firLink,requisitionNumber,name)
    }
}
