/*
 * Links the DIN search screen's parts. The view receives results, an error state and the picked
 * Medication. The presenter takes the search text and row clicks. The adapter callback forwards
 * row taps by position.
 */
package com.welbenia.dynacare.phr.records.medication

import com.welbenia.dynacare.phr.DINItem
import com.welbenia.dynacare.phr.Medication
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView

import java.util.ArrayList

interface MedicationContract {

    interface View : BaseView<Presenter> {
        fun updateError()
        fun updateData(item: ArrayList<DINItem>)
        fun itemClickedData(model: Medication)

        fun backToMain()

    }

    interface Presenter : BasePresenter {
        fun searchDin(dinNumber: String)
        fun onItemClick(adapterPos: Int)

    }

    interface AdapterCallback {
        fun onItemCLick(adapterPos: Int)
    }
}
