package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

suspend fun LabDataProvider.postWatchListToServer(
    loinCode: String
) {

    // The code is marked watched only when the server stored it
    val isSuccess: Boolean = withContext(coroutineManager.ioScope.coroutineContext) {
        labRepo.addToWatchList(loinCode)
    }
    // Skipped if the repository call throws or reports failure.
    if (isSuccess) updateWatchListToAllLoinCode(loinCode, true)
}
