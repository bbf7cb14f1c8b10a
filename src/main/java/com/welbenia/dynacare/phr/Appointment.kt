/*
 * Holds one appointment record; only id is fixed, and every field defaults to an empty string
 * except the two reminder fields, which default to null.
 */
package com.welbenia.dynacare.phr

data class Appointment(
        val id: String = "",
        var appointmentDate:String = "",
        var type: String = "",
        var practitionerName:String = "",
        var procedureName: String = "",
        var reason:String = "",
        var notes: String = "",
        var reminderDate: String? = null,
        var reminderNote: String? = null
)
