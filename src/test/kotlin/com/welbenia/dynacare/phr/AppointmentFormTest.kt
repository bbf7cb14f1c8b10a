/*
 * Fills a new appointment form and checks that Save needs a date, a type and a practitioner. It
 * then checks the stored record and that the dashboard shows the appointment by its date.
 */
package com.welbenia.dynacare.phr

import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppointmentFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForDateTypeAndPractitionerThenTheAppointmentIsStored() {
        openNewForm(R.id.appointment_nav)
        assertFalse(saveEnabled)
        pickDate(R.id.appointment_date_edit, 30)
        // The date text shown in the field is kept because the dashboard titles appointments by
        // that same text.
        val shown = text(R.id.appointment_date_edit)
        type(R.id.appointment_type_edit, "Blood work")
        assertFalse(saveEnabled)
        type(R.id.appointment_pract_name_edit, "Dr. Omar Haddad")
        assertTrue(saveEnabled)
        saveAndWaitForDashboard()
        // One appointment is seeded, so the new one comes second.
        val stored = added("appointments", 1)
        assertEquals("Blood work", stored.s("type"))
        assertEquals("Dr. Omar Haddad", stored.s("practitionerName"))
        assertTrue(shown in rows())
    }
}
