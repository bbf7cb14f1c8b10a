/*
 * Holds an order's panels and single tests under its requisition number.
 */
package com.welbenia.dynacare.lab

data class LabResults(
    var requisitionNumber: String? = "",
    val panels: List<Panel>? = null,
    val tests: List<Test>? = null
)
