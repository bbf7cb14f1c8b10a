/*
 * Pairs the search screen's presenter type with its view, which also takes search and result-item
 * clicks and receives the practitioner list, or null when loading fails.
 */
package com.welbenia.dynacare.lab.search

import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import com.welbenia.utils.SearchClickListener

import org.koin.standalone.KoinComponent

interface SearchContract {
    interface SeachPresenter : BasePresenter, KoinComponent

    interface View : BaseView<SeachPresenter>, SearchClickListener,
        SearchAdapter.SearchItemClickListener {
        fun onPractitionersReceived(practitionerList: ArrayList<Practitioner>?)

    }
}
