/*
 * Fills a medical history form with the condition Other and checks that Save needs the condition's
 * own text as well as a status. It then checks the stored keys, the text and the date.
 */
package com.welbenia.dynacare.phr

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.records.medicalhistory.MedicalHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MedicalHistoryFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForAConditionAndAStatusThenTheHistoryIsStored() {
        openNewForm(R.id.med_his_nav)
        // The condition list is loaded after the form opens. Picking from it before
        // medicalConditions is set would find no choices.
        waitFor("the conditions") { (fragment() as MedicalHistoryFragment).medicalConditions != null }
        assertFalse(saveEnabled)
        pickItem(R.id.medical_history_condition_edit, "Other")
        tap(view(R.id.medical_history_ongoing))
        // "Other" needs its own text
        assertFalse(saveEnabled)
        type(R.id.medical_history_condition_other_edit, "Migraine")
        assertTrue(saveEnabled)
        pickDate(R.id.medical_history_date_edit, -400)
        saveAndWaitForDashboard()
        val stored = added("medicalHistories")
        // Choosing Other stores the generic key, and the typed text goes into otherCondition.
        assertEquals("form.generic.other", stored.s("conditionType"))
        assertEquals("Migraine", stored.s("otherCondition"))
        assertEquals("form.medicalhistory.status.ongoing", stored.s("status"))
        assertTrue(stored.s("initialDiagnosisDate").isNotEmpty())
        assertTrue("Medical history" in rows())
    }
}
