package com.welbenia.dynacare.phr

/**
 * conditionType holds a condition key (or "form.generic.other", with the free text in
 * otherCondition) and status an ongoing/resolved key. isOngoing and isResolved are read from
 * status and are not sent to the server.
 */
data class MedicalHistory(
    val id: String = "",
    var conditionType: String = "",
    var otherCondition: String? = "",
    var status: String = "",
    var initialDiagnosisDate: String? = "",
    var endDiagnosisDate: String? = "",
    var notes: String = ""
) {
    /**
     * Exact key match; any other status is neither ongoing nor resolved.
     */
    val isOngoing: Boolean
        get() = status == "form.medicalhistory.status.ongoing"

    val isResolved: Boolean
        get() = status == "form.medicalhistory.status.resolved"
}
