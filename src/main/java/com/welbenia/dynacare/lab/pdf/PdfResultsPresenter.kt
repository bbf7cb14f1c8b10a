/*
 * Sends a PDF request built from the model to the injected repository on the IO context, then
 * tells the view whether it succeeded.
 */
package com.welbenia.dynacare.lab.pdf

import com.welbenia.dynacare.lab.PdfTypeModel
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Utils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class PdfResultsPresenter(val view : PdfResultsContract.View):PdfResultsContract.Presenter{

    internal  val repo: PdfRepo by inject()
    internal  val coroutineManager: CoroutineManager by inject()

    override fun submitPdfRequired(model: PdfTypeModel) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view::showInternalError, {
            view.onRequestFailed(Exception())
        })) {
            // withContext suspends the UI-scope coroutine while the repository call runs, so the
            // view callbacks below run back on the UI scope.
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.updatePdfData(Utils.getRequestBody(model))
            }
            // A false result is reported through onRequestFailed with a bare Exception that
            // carries no message.
            if (result)
                view.onRequestSuccess()
            else
                view.onRequestFailed(Exception())
        }
    }
}
