/*
 * Defines how the search screen's parts talk: the presenter runs purpose and name searches and
 * answers through View with a list or an error, while rows report taps through AdapterCallback.
 */
package com.welbenia.dynacare.phr.records.vaccination

import com.welbenia.utils.BasePresenter

interface VaccineContract {

    interface View {
        fun showInternalError()
        fun updateError()
        fun updatePurposeData(result: ArrayList<String>)
        fun updateDrugData(result: ArrayList<String>)
    }


    interface Presenter : BasePresenter {
        fun searchPurpose(searchText: String)
        fun searchName(searchText: String, purpose: String)
    }

    interface AdapterCallback {
        fun onItemCLick(item: String)
    }

}
