/*
 * Connects the lab dashboard view to the injected LabDataProvider. The request methods only ask
 * the provider to fetch. The onNotify methods, which the view calls after the provider's
 * broadcasts, read the provider's data and push it to the view.
 */
package com.welbenia.dynacare.lab.dashboard

import com.welbenia.dynacare.lab.LabContract
import com.welbenia.dynacare.lab.LabDataProvider

import org.koin.standalone.inject

class LabDashboardPresenter(
    private val view: LabContract.LabDashboardView
): LabContract.LabDashboardPresenter {

    private val dataProvider: LabDataProvider by inject()

    override fun onPreLoad() {
        dataProvider.requestLabOrders()
    }

    override fun onNotifyLabOrder() {
        val data = dataProvider.getLabOrders()
        // Orders are marked as seen every time the list is delivered to the view.
        dataProvider.updateUserSeenLabOrder()
        view.updateLabOrderList(data)
    }

    override fun onNotifyLabResult(id: String, pos: Int) {
        val data = dataProvider.getLabResultDisplayModel(id)
        view.updateLabResult(data, pos)
    }

    override fun requestLabResult(id: String, pos: Int) {
        dataProvider.requestLabResult(id, pos)
    }

    override fun getIndexPositionByReq(id: String) : Int {
        return dataProvider.getLabOrderPositionByReq(id)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // Pausing the provider is the only teardown; subscribe does nothing.
        dataProvider.pause()
    }
}
