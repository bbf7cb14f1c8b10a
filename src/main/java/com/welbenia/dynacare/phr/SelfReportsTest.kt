/*
 * Holds one self-reported lab test. Every field is a string that defaults to empty, and only id is
 * read-only.
 */
package com.welbenia.dynacare.phr

data class SelfReportsTest(
    val id: String = "",
    var name: String = "",
    var sampleType: String = "",
    var testDate: String = "",
    var orderedBy: String = "",
    var result: String = "",
    var reference: String = "",
    var unit: String = "",
    var notes: String = ""
)
