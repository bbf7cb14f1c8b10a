/*
 * Holds one vaccination record with a series status and reminder fields that may be null and
 * default to empty strings.
 */
package com.welbenia.dynacare.phr

data class Vaccine(
    val id: String = "",
    var name: String = "",
    var purpose: String = "",
    var administeredDate: String = "",
    var notes: String = "",
    var seriesStatus: String? = "",

    var nextReminderDate: String? = "",
    var reminderNote: String? = ""
) {
    /**
     * Returns true only when seriesStatus exactly equals the completion key, so null, empty or any
     * other value gives false.
     */
    fun isVaccineCompleted(): Boolean {
        return seriesStatus == "form.vaccination.status.complete"
    }
}
