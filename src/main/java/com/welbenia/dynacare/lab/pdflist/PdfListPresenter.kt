/*
 * Loads lab PDF results through the data provider and shows them when notified, marking the list
 * as seen first. Downloads run on the IO context, then share the file from the UI scope if they
 * succeed; thrown errors go to the view's internal-error display.
 */
package com.welbenia.dynacare.lab.pdflist

import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.LabRepository
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class PdfListPresenter(private val view: PdfListContract.View) : PdfListContract.Presenter, KoinComponent {
    private val coroutineManager: CoroutineManager by inject()
    private val repo: LabRepository by inject()
    private val dataProvider: LabDataProvider by inject()

    override fun getPdfList() {
        dataProvider.requestPdfResult()
    }

    /**
     * Results are read here, not in getPdfList, which only starts the request.
     */
    override fun onPdfResultNotified() {
        dataProvider.updateUserSeenPdfList()
        view.updatePdfList(dataProvider.getPdfResult())
    }

    override fun downloadPdf(id: String, filesDir: String) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view::showInternalError)) {
            val isDownloaded = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.downloadPdf(id, filesDir)
            }
            // A false result shares nothing and reports no error.
            if (isDownloaded) {
                view.shareFile(id)
            }
        }
    }

    override fun userSeenPdf() {
        dataProvider.userSeenPdf()
    }
}
