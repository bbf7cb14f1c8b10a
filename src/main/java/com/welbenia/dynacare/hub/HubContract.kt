/*
 * Splits the hub screen into three roles. The view shows entries and opens apps or the store, the
 * presenter builds entries and handles taps, and the adapter callback relays taps by position.
 */
package com.welbenia.dynacare.hub

import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import org.koin.standalone.KoinComponent
import java.util.ArrayList

interface HubContract {

    interface View : BaseView<Presenter> {
        fun updateData(data: ArrayList<HubModel>)
        fun navStore(packageName: String)
        fun openApp(packageName: String)
    }

    interface Presenter : BasePresenter, KoinComponent {
        fun fetchData()
        fun onButtonClick(adapterPos: Int)
    }

    interface AdapterCallback {
        fun onButtonClick(adapterPos: Int)
    }
}
