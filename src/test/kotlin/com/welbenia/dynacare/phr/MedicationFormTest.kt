/*
 * Tests both ways of filling the medication form. In the first, manual entry opens
 * MedicationDetailFragment, and Save waits until name, strength and instructions are all filled.
 * In the second, the DIN search narrows the server's matches as more digits are typed. Picking a
 * match fills the DIN, name and strength, and only the instructions are left to type. Both tests
 * then check the stored record, which follows one seeded medication.
 */
package com.welbenia.dynacare.phr

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.records.medication.MedicationDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MedicationFormTest : PhrAppTest() {

    @Test
    fun enteringADrugManuallySavesItOnceNameStrengthAndInstructionsAreFilled() {
        openNewForm(R.id.medication_nav)
        // Manual entry replaces the search screen with the detail form, which later fields live
        // on.
        tap(view(R.id.enter_drug_manually_bt))
        assertTrue(fragment() is MedicationDetailFragment)
        assertFalse(saveEnabled)
        type(R.id.record_medication_drug_name_edit, "Vitamin D")
        type(R.id.record_medication_drug_strength_edit, "1000 IU")
        // Name and strength alone do not turn Save on.
        assertFalse(saveEnabled)
        type(R.id.record_medication_drug_how_to_edit, "One capsule daily")
        // The supplement tile sets the stored type to SUPPLEMENT.
        tap(view(R.id.record_drug_grid_supplement))
        assertTrue(saveEnabled)
        saveAndWaitForDashboard()
        val stored = added("medications", 1)
        assertEquals("1000 IU", stored.s("strength"))
        assertEquals("One capsule daily", stored.s("instructions"))
        assertEquals("SUPPLEMENT", stored.s("type"))
        assertTrue("Vitamin D" in rows())
    }

    @Test
    fun theDinSearchListsTheServersMatchesAndFillsTheDrugPicked() {
        openNewForm(R.id.medication_nav)
        tap(view(R.id.din_search_btn))
        val results = view<RecyclerView>(R.id.medication_din_search_rv)
        type(R.id.medication_din_search_edit, "999")
        // A DIN with no match shows the error view instead of an empty list.
        waitFor("the no-match message") { view<View>(R.id.medication_din_search_error).visibility == View.VISIBLE }
        type(R.id.medication_din_search_edit, "0240")
        // The four-digit prefix matches three drugs on the server.
        waitFor("the DIN matches") { results.adapter!!.itemCount == 3 }
        type(R.id.medication_din_search_edit, "02400028")
        // The full eight-digit DIN leaves exactly one match.
        waitFor("one DIN match") { results.adapter!!.itemCount == 1 }
        assertEquals(listOf("METFORMIN"), texts(results, R.id.vh_din_search_title))
        tapItem(results, R.id.vh_din_search_title, "METFORMIN")
        assertEquals("02400028", text(R.id.record_medication_din_edit))
        assertEquals("METFORMIN", text(R.id.record_medication_drug_name_edit))
        assertEquals("500 MG", text(R.id.record_medication_drug_strength_edit))
        // Picking a drug fills every field but the instructions, so Save stays off.
        assertFalse(saveEnabled)
        type(R.id.record_medication_drug_how_to_edit, "With breakfast")
        saveAndWaitForDashboard()
        assertEquals("02400028", added("medications", 1).s("DIN"))
    }
}
