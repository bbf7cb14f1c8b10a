/*
 * Fills the practitioner form and checks that a name turns Save on and an incomplete email turns
 * it off again. It then checks the stored name, email and speciality key, and the dashboard row.
 */
package com.welbenia.dynacare.phr

import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PractitionerFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForANameAndAValidEmailThenThePractitionerIsStored() {
        openNewForm(R.id.prac_nav)
        assertFalse(saveEnabled)
        type(R.id.health_care_pract_name_edit, "Dr. Lena Park")
        assertTrue(saveEnabled)
        type(R.id.health_care_pract_email_edit, "lena.park@")
        // The email is optional, but once typed it must be complete. A value ending at @ disables
        // Save even though a name is present.
        assertFalse(saveEnabled)
        type(R.id.health_care_pract_email_edit, "lena.park@example.com")
        tap(view(R.id.health_care_pract_family_doctor))
        assertTrue(saveEnabled)
        saveAndWaitForDashboard()
        val stored = added("practitioners", 1)
        assertEquals("Dr. Lena Park", stored.s("name"))
        assertEquals("lena.park@example.com", stored.s("email"))
        // The speciality key is stored with this spelling, and the assertion must match it.
        assertEquals("form.healthcare.pratcitioner.speciality.family.doctor", stored.s("speciality"))
        assertTrue("Dr. Lena Park" in rows())
    }
}
