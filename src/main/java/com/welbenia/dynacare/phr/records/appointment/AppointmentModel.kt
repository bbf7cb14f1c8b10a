/*
 * Wraps a nullable Appointment with a separately set practitioners list.
 */
package com.welbenia.dynacare.phr.records.appointment

import com.welbenia.dynacare.phr.Appointment

import java.util.ArrayList

data class AppointmentModel(val appointment: Appointment?) {
    /**
     * Outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var practitionersList: ArrayList<String>? = null
}
