/*
 * Loads one lab result on the IO context, stores it when non-null, then signals readiness for id
 * and pos even when nothing came back.
 */
package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

suspend fun LabDataProvider.loadLabResult(
    id: String,
    pos: Int
) {
    val response: LabResults? = withContext(coroutineManager.ioScope.coroutineContext) {
        fetchLabResultResponse(
            id
        )
    }

    response?.let {
        addLabResult(it,id)
    }
    notifyLabResultReady(id, pos)
}
