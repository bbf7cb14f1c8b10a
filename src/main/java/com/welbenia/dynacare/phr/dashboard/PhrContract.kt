/*
 * Declares the view, presenter and callback contracts for the record dashboard. The presenter
 * loads data and hands PhrDisplayModel lists to the view through updateData. Row holders report
 * edit, delete and expand taps through PhrAdapterMainCallback, along with the row position.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.dynacare.phr.PhrDisplayModel
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import com.welbenia.utils.PhrTypes

import org.koin.standalone.KoinComponent

interface PhrContract {

    interface View : BaseView<Presenter> {
        fun updateData(models: ArrayList<PhrDisplayModel>)
        fun getPathByType(type: PhrTypes): String
    }

    interface Presenter : BasePresenter, KoinComponent {
        fun fetchData()
        /**
         * Unlike the adapter callback, this onEdit takes no position and returns a value of any
         * type.
         */
        fun onEdit(type: PhrTypes, id: String): Any
        fun onDelete(type: PhrTypes, id: String, position: Int)
        fun onGetPractitionersList(): ArrayList<String>?
    }

    interface PhrAdapterMainCallback {
        fun onEdit(type: PhrTypes, id: String, position: Int)
        fun onDelete(type: PhrTypes, id: String, position: Int)
        fun childVisibility(isOpen: Boolean, position: Int)
    }

    interface ChildAdapterToParentCallback {
        fun onEdit(type: PhrTypes, id: String, position: Int)
        fun onDelete(type: PhrTypes, id: String, position: Int)
    }

}
