/*
 * Declares the calls a lab details page makes back to its host: watch-list changes, closing,
 * downloadFir and history requests by period and page.
 */
package com.welbenia.dynacare.lab.details

import com.welbenia.dynacare.lab.Test

interface LabDetailsContract {

    interface AdapterCallback {
        fun deleteFromWatchList(loinCode: String)
        fun addOnWatchList(loinCode: String)
        fun closeClick()
        fun downloadFir(fir: Test)
        fun getLabHistoryData(loinCode: String, period:Int, pos:Int)
    }
}
