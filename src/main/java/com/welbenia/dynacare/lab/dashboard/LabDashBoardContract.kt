/*
 * Declares the callbacks the lab dashboard adapters use to report order, test and PDF taps and to
 * hide progress.
 */
package com.welbenia.dynacare.lab.dashboard

import com.welbenia.dynacare.lab.LabOrderModel

interface LabDashBoardContract {

    interface LabDashboardAdapterCallback {
        fun itemClick(reqId: String, adapterPosition: Int)
        fun testClick(reqId: String, loinCode: String, obrId: Int? = null)
        fun pdfClicked(labOrder: LabOrderModel)
        fun hideProgress()
    }

}
