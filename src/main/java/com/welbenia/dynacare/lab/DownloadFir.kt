/*
 * Downloads a FIR file on the IO context, then reports the outcome through notifyNewFir.
 */
package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

internal suspend fun LabDataProvider.downloadFirFile(
    firLink: String,
    requisitionNumber: String,
    name: String
) {
    val isFirDownloaded: Boolean = withContext(coroutineManager.ioScope.coroutineContext) {
        // Saves into the path of the first entry of context.externalMediaDirs.
        labRepo.downloadFirLink(
            context.externalMediaDirs[0].path, firLink,
            requisitionNumber, name
        )
    }
    // A failed download reports null instead of the requisition number.
    notifyNewFir(if (isFirDownloaded) requisitionNumber else null)
}
