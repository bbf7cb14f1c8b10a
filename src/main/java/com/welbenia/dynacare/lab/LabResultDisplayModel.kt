package com.welbenia.dynacare.lab

data class LabResultDisplayModel(
    var requisitionNumber: String? = "",
    val panel: Panel? = null,
    val test: Test? = null,
    val obrID: Int? = -1
) {

    // 0 for a panel row, 1 for a single test row
    fun getDisplayType(): Int {
        // Only a missing panel decides the type, so a row with neither panel nor test still counts
        // as a test row.
        return if (panel == null) 1 else 0
    }
}
