/*
 * Fills a lab test form and checks that the test-name field suggests the server's test types.
 * Picking the suggestion fills the name and sample type. The test then checks that the saved
 * record carries both, along with the ordering practitioner and date, and that the dashboard lists
 * it.
 */
package com.welbenia.dynacare.phr

import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.TextView
import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.util.ReflectionHelpers

class LabTestFormTest : PhrAppTest() {

    @Test
    fun theTestTypeSearchSuggestsTheServersTypesAndTheTestIsSaved() {
        openNewForm(R.id.lab_nav)
        pickDate(R.id.lab_test_date_edit, -3)
        type(R.id.lab_test_ordered_edit, "Dr. Maria Chen")
        assertFalse(saveEnabled)
        val name = view<AutoCompleteTextView>(R.id.lab_test_name_edit)
        type(R.id.lab_test_name_edit, "glu")
        // Save turns on as soon as a name is typed, since the date and ordering practitioner are
        // already set.
        assertTrue(saveEnabled)
        // The suggestions come from the server, so the adapter is empty until the response
        // arrives.
        waitFor("the test type suggestions") { name.adapter.count > 0 }
        // a device drops the list down once it changes; the host keeps its window invisible, which stops that
        name.showDropDown()
        // AutoCompleteTextView keeps its popup in this private field, so it is read by reflection
        // to reach the list rows.
        val popup = ReflectionHelpers.getField<ListPopupWindow>(name, "mPopup")
        waitFor("the suggestions to show") { popup.listView!!.childCount > 0 }
        assertEquals(listOf("Glucose"), (0 until popup.listView!!.childCount).map {
            popup.listView!!.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString()
        })
        // Picking the only row, Glucose, also sets the sample type that the server lists for that
        // test type.
        popup.listView!!.performItemClick(popup.listView!!.getChildAt(0), 0, 0)
        assertEquals("Glucose", name.text.toString())
        assertEquals("Blood", text(R.id.lab_test_sample_type_edit))
        saveAndWaitForDashboard()
        // No lab tests are seeded, so the default skip of zero applies.
        val stored = added("selfReportedTests")
        assertEquals("Glucose", stored.s("name"))
        assertEquals("Blood", stored.s("sampleType"))
        assertEquals("Dr. Maria Chen", stored.s("orderedBy"))
        assertTrue(stored.s("testDate").isNotEmpty())
        assertTrue("Glucose" in rows())
    }
}
