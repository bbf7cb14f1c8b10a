/*
 * Data holder for one PDF report entry, with a derived numeric report time.
 */
package com.welbenia.dynacare.lab

import com.welbenia.utils.Utils

data class PdfModel(val id: String? = null,
                    val requisitionNumber: String? = null,
                    val reportDate: String? = null,
                    var isNew: Boolean = false){

    /**
     * Recomputed on every read by passing reportDate to Utils.ApiTimeInMills; nothing is cached.
     */
    val reportDateToMills: Long
        get() = Utils.ApiTimeInMills(reportDate)
}
