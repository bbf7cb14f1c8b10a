package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

internal suspend fun LabDataProvider.deleteWatchListFromServer(loinCode: String) {
    withContext(coroutineManager.ioScope.coroutineContext) {
        labRepo.removeFromWatchList(loinCode)
    }
    // Runs only after the IO removal completes, so the in-memory flags follow the stored list.
    updateWatchListToAllLoinCode(loinCode, false)
}
