/*
 * Tests the vaccination form's two search fields, each of which shows the server's matches in the
 * fragment's popup window. Choosing a purpose narrows the name search to that purpose. The test
 * then checks that Save waits for the date, and checks the stored purpose, series status and
 * dashboard row.
 */
package com.welbenia.dynacare.phr

import androidx.recyclerview.widget.RecyclerView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.records.vaccination.VaccinationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VaccinationFormTest : PhrAppTest() {

    /**
     * Waits for the fragment's popup window to show, then returns its list. It is called again
     * after each step because the list's contents change with every search.
     */
    private fun suggestions(): RecyclerView {
        val window = (fragment() as VaccinationFragment).vaccineListWindow
        waitFor("the suggestions") { window.isShowing }
        return window.contentView.findViewById(R.id.vaccine_list)
    }

    @Test
    fun purposeAndNameSearchesListTheServersVaccinesAndTheVaccinationIsSaved() {
        openNewForm(R.id.vaccine_nav)
        assertFalse(saveEnabled)
        type(R.id.vaccinations_purpose_edit, "hep")
        // "hep" matches just one purpose on the server.
        assertEquals(listOf("Hepatitis B"), texts(suggestions(), R.id.vh_din_search_title))
        tapItem(suggestions(), R.id.vh_din_search_title, "Hepatitis B")
        assertEquals("Hepatitis B", text(R.id.vaccinations_purpose_edit))
        type(R.id.vaccinations_name_edit, "vac")
        // names are narrowed to the purpose chosen
        assertEquals(listOf("Hepatitis B vaccine"), texts(suggestions(), R.id.vh_din_search_title))
        tapItem(suggestions(), R.id.vh_din_search_title, "Hepatitis B vaccine")
        // Purpose and name are set, but Save still needs the date.
        assertFalse(saveEnabled)
        pickDate(R.id.vaccinations_date_edit, -10)
        assertTrue(saveEnabled)
        tap(view(R.id.vaccinations_completed))
        saveAndWaitForDashboard()
        val stored = added("vaccines", 1)
        assertEquals("Hepatitis B", stored.s("purpose"))
        // Tapping completed stores the complete series-status key.
        assertEquals("form.vaccination.status.complete", stored.s("seriesStatus"))
        assertTrue("Hepatitis B vaccine" in rows())
    }
}
