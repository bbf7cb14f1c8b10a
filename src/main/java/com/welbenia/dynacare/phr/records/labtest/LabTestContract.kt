/*
 * Pairs a view that shows self-reported lab test types with a presenter that looks them up from
 * search text.
 */
package com.welbenia.dynacare.phr.records.labtest

import com.welbenia.dynacare.phr.SelfReportedTestType
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView

interface LabTestContract {

    interface View : BaseView<Presenter> {
        fun updateData(items: ArrayList<SelfReportedTestType>)
    }

    interface Presenter : BasePresenter {
        fun searchType(search: String)
    }
}
