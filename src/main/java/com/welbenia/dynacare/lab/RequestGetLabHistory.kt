/*
 * Fetches history for a code and date range on the IO context, then passes the possibly null
 * result, code and position to onGetLabHistoryCompleted.
 */
package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

suspend fun LabDataProvider.loadLabHistory(
    loinCode: String,
    startDate: String,
    endDate: String,
    pos: Int
) {

    val labHistory: LabHistory? = withContext(coroutineManager.ioScope.coroutineContext) {
        labRepo.getLabHistory(
            loinCode, startDate, endDate
        )
    }
    onGetLabHistoryCompleted(labHistory, loinCode, pos)
}
