/*
 * Fills a family history form and checks that Save waits for a family member. It then checks the
 * stored member key, condition and date, and that the dashboard lists the new member next to the
 * seeded one.
 */
package com.welbenia.dynacare.phr

import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FamilyHistoryFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForAFamilyMemberThenTheHistoryIsStored() {
        openNewForm(R.id.fam_his_nav)
        type(R.id.family_history_condition_edit, "Hypertension")
        assertFalse(saveEnabled)
        tap(view(R.id.family_history_father))
        assertTrue(saveEnabled)
        // Negative days go into the past: -3650 is about ten years ago.
        pickDate(R.id.family_history_date_edit, -3650)
        saveAndWaitForDashboard()
        val stored = added("familyHistories", 1)
        assertEquals("form.familyhistory.member.father", stored.s("member"))
        assertEquals("Hypertension", stored.s("condition"))
        assertTrue(stored.s("diagnosisDate").isNotEmpty())
        // Mother comes from the seed data and Father from this save.
        assertTrue(rows().containsAll(listOf("Mother", "Father")))
    }
}
