/*
 * Fills the pharmacy form and checks that a name made only of spaces does not turn Save on. It
 * then checks the stored city, the province key and the dashboard row.
 */
package com.welbenia.dynacare.phr

import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PharmacyFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForANameThenThePharmacyIsStored() {
        openNewForm(R.id.pharm_nav)
        // Text made only of blanks counts as empty for the Save check.
        type(R.id.pharmacy_name_edit, "   ")
        assertFalse(saveEnabled)
        type(R.id.pharmacy_name_edit, "Bank Street Pharmacy")
        type(R.id.pharmacy_city_edit, "Ottawa")
        pickItem(R.id.pharmacy_province_edit, "Ontario")
        assertTrue(saveEnabled)
        saveAndWaitForDashboard()
        // No pharmacies are seeded, so the saved one is the only record.
        val stored = added("pharmacies")
        assertEquals("Ottawa", stored.s("city"))
        assertEquals("form.pharmacy.province.ontario", stored.s("province"))
        assertTrue("Bank Street Pharmacy" in rows())
    }
}
