/*
 * Fetches lab orders on the IO context and caches a non-null result in labOrdersList.
 */
package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

internal suspend fun LabDataProvider.loadLabOrders() {
    val labOrders = withContext(coroutineManager.ioScope.coroutineContext) {
        labRepo.getLabOrderList()
    }
    labOrders?.let {
        labOrdersList = it
    }
    // Runs even when the fetch returned null and the old list was kept.
    notifyLabOrderFetchCompleted()
}
