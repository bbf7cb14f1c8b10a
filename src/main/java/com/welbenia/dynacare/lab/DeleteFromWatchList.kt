package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

internal suspend fun LabDataProvider.deleteFromWatchList(loinCode: String) {
    withContext(coroutineManager.getIOScope().coroutineContext) {
        labRepo.removeFromWatchList(loinCode)
    }
    // Runs only after the IO removal completes, so the in-memory flags follow the stored list.
    updateWatchListToAllLoinCode(loinCode, false)
}
