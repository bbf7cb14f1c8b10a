/*
 * Pairs the PDF screen's view, whose callbacks come from RequestView, with a presenter that
 * accepts a PdfTypeModel.
 */
package com.welbenia.dynacare.lab.pdf

import com.welbenia.dynacare.lab.PdfTypeModel
import com.welbenia.utils.RequestView
import org.koin.standalone.KoinComponent

class PdfResultsContract {
    interface View : RequestView {
    }

    interface Presenter : KoinComponent {
        fun submitPdfRequired(pdfTypeModel: PdfTypeModel)
    }
}
