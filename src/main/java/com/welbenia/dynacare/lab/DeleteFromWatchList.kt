package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

internal suspend fun LabDataProvider.deleteWatchListFromServer(loinCode: String) {
    val isSuccess = withContext(coroutineManager.ioScope.coroutineContext) {
        labRepo.removeFromWatchList(loinCode)
    }
    // Runs only after the IO removal succeeds, so the in-memory flags follow the stored list.
    if (isSuccess) updateWatchListToAllLoinCode(loinCode, false)
}
