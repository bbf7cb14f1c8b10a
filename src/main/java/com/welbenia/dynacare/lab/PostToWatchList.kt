package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

suspend fun LabDataProvider.postWatchListToServer(
    loinCode: String
) {

    // The result is read but the watch list is updated either way
    val isSuccess: Boolean = withContext(coroutineManager.ioScope.coroutineContext) {
        labRepo.addToWatchList(loinCode)
    }
    // Skipped if the repository call throws; otherwise the code is marked watched.
    updateWatchListToAllLoinCode(loinCode, true)
}
