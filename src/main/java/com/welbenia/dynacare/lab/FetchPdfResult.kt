/*
 * Loads the PDF list on the IO context, sorts lists of several entries by descending
 * reportDateToMills, stores it, then signals completion even on null.
 */
package com.welbenia.dynacare.lab

import kotlinx.coroutines.withContext

suspend fun LabDataProvider.loadPdfResult() {
    val response: ArrayList<PdfModel>? =
        withContext(coroutineManager.ioScope.coroutineContext) {
            labRepo.getPdfLists()
        }

    response?.let {

        if (it.size > 1) {
            it.sortByDescending { it.reportDateToMills }
        }
        pdfResultList = it
    }

    notifyPdfFetchCompleted()
}
