/*
 * Declares the calls between the PDF list screen, its presenter and its row adapter; the fragment
 * implements both View and Adapter.
 */
package com.welbenia.dynacare.lab.pdflist

import com.welbenia.dynacare.lab.PdfModel

import java.util.ArrayList

interface PdfListContract {

    interface View {
        fun shareFile(id: String)
        fun showInternalError()
        fun updatePdfList(data: ArrayList<PdfModel>?)

    }

    interface Presenter {

        fun getPdfList()
        fun downloadPdf(id: String, filesDir: String)
        fun onPdfResultNotified()
        fun userSeenPdf()

    }

    interface Adapter {

        fun shareClicked(pdfId:String)

    }

}
