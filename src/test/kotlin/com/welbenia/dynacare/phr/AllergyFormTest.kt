/*
 * Tests the allergy form against the test server. The first test fills a new allergy and checks
 * that Save turns on only once both a category and an allergen are set. It then checks the stored
 * reaction keys and that the dashboard lists the allergy. The second test edits the seeded allergy
 * after giving it notes. It turns off the Other reaction and checks that the saved notes are
 * empty.
 */
package com.welbenia.dynacare.phr

import androidx.recyclerview.widget.RecyclerView
import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AllergyFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForCategoryAndAllergenThenTheAllergyIsStoredWithItsReactions() {
        openNewForm(R.id.allergy_nav)
        val reactions = view<RecyclerView>(R.id.allergy_rv)
        // The reaction types are loaded after the form opens, so the list is empty until they
        // arrive.
        waitFor("the reaction types") { reactions.adapter!!.itemCount > 0 }
        assertEquals(listOf("Hives", "Rash", "Wheezing", "Other"), texts(reactions, R.id.allergy_reaction_txt))
        assertFalse(saveEnabled)
        pickItem(R.id.allergy_category_edit, "Food")
        assertFalse(saveEnabled)
        type(R.id.allergy_allergen_edit, "Peanuts")
        assertTrue(saveEnabled)
        tapItem(reactions, R.id.allergy_reaction_txt, "Rash")
        tapItem(reactions, R.id.allergy_reaction_txt, "Other")
        type(R.id.allergy_notes_edit, "Swollen lips")
        saveAndWaitForDashboard()
        // The account is seeded with one allergy, so the new record is whatever follows it.
        val stored = added("allergies", 1)
        assertEquals("form.allergies.category.food", stored.s("category"))
        // Reactions are stored as keys in the order they were tapped.
        assertEquals(listOf("form.allergies.skin.rash", "form.allergies.nasal.other"), stored.getAsJsonArray("reactions").map { it.asString })
        assertEquals("Swollen lips", stored.s("other"))
        assertTrue("Peanuts" in rows())
    }

    @Test
    fun notesHiddenBeforeSavingAnEditAreNotKept() {
        // Notes are put on the seeded record so the edit form opens with Other selected and its
        // notes filled in.
        server.state.account(LAB_USER)!!.records("allergies")[0].addProperty("other", "Swollen lips")
        openRecords()
        tapRowIcon("Penicillin", R.id.vh_phr_main_body_edit)
        waitFor("the reactions") { texts(view(R.id.allergy_rv), R.id.allergy_reaction_txt).isNotEmpty() }
        // Tapping Other deselects it and hides the notes, and the save must then write an empty
        // string.
        tapItem(view(R.id.allergy_rv), R.id.allergy_reaction_txt, "Other")
        saveAndWaitForDashboard()
        assertEquals("", records("allergies").single().s("other"))
    }
}
