/*
 * Declares the view and presenter interfaces for the lab dashboard, lab details and lab search
 * screens, each view bound to its presenter type through BaseView. Dashboard and details
 * presenters return nothing from their request methods and report through view update methods that
 * carry a pos index, while search presenter methods return their results directly.
 */
package com.welbenia.dynacare.lab

import com.welbenia.dynacare.lab.search.SearchResult
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import java.util.ArrayList

interface LabContract {

    interface LabDashboardView : BaseView<LabDashboardPresenter> {
        fun updateLabOrderList(data: ArrayList<LabOrderModel>)
        /**
         * The list is nullable, so implementations must handle a missing result for the row at
         * pos.
         */
        fun updateLabResult(data: ArrayList<LabResultDisplayModel>?, pos: Int)
    }

    interface LabDashboardPresenter : BasePresenter {
        fun onPreLoad()
        fun requestLabResult(id: String, pos: Int)
        fun getIndexPositionByReq(id: String): Int
        fun onNotifyLabResult(id: String, pos: Int)
        fun onNotifyLabOrder()
    }

    interface LabDetailsView : BaseView<LabDetailsPresenter> {
        fun updateLabHistory(loinCode: String, data: LabHistory?, pos: Int)
    }

    interface LabDetailsPresenter : BasePresenter {
        fun getLabHistory(loinCode: String, startDate: String, endDate: String, pos: Int)
        fun onLabHistoryNotified(loinCode: String, pos: Int)
        fun getAllTestsInLabResults(id: String): ArrayList<Test>
        /**
         * obrId defaults to null, so callers may omit it.
         */
        fun getIndexPositionByLoin(loinCode: String, data: ArrayList<Test>, obrId: Int? = null): Int
        fun getDrNameByReq(reqId: String): String
        fun downloadFir(firLink: String, requisitionNumber: String, name: String)
        fun addToWatchList(loinCode: String)
        fun deleteFromWatchList(loinCode: String)
    }

    interface LabSearchPresenter : BasePresenter {
        fun getSearchResultByOrderNumber(orderNumber: String): ArrayList<SearchResult>
        fun getSearchResultByDate(startDate: String, endDate: String): ArrayList<SearchResult>
        fun getSearchResultByName(name: String): ArrayList<SearchResult>
    }
}
