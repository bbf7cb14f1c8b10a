/*
 * Tests the search screen opened from the Labs toolbar, by order number, by physician and by date
 * range. openSearch waits for the order cards first, so the orders are loaded before the search
 * opens. results() lays out the result list and pulls one order number, "A" plus four digits, from
 * each row's text, keeping the order the rows are shown in.
 */
package com.welbenia.dynacare.lab

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welbenia.dynacare.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LabSearchTest : LabScreens() {

    private fun openSearch() {
        openLabs()
        cards()
        tap(find(R.id.toolbar_search_btn)!!)
        waitFor("the search screen") { find<View>(R.id.search_results_rv) != null }
    }

    /** The order numbers of the results shown. */
    private fun results(): List<String> =
        rows(find(R.id.search_results_rv)!!).map { Regex("A\\d{4}").find(it.text(R.id.search_result_text))!!.value }

    @Test
    fun searchByOrderNumberOpensTheOrderOnTheLabsTab() {
        openSearch()
        tap(find(R.id.search_order_button)!!)
        val field = find<EditText>(R.id.search_order_layout)!!
        field.setText("A")
        // Results are read straight after setText with no wait, so the filter must already be
        // applied when the text changes. A bare prefix lists nothing.
        assertEquals(emptyList<String>(), results())
        field.setText("A1002")
        assertEquals(listOf("A1002"), results())

        // Tapping a result returns to the Labs destination of the main nav graph rather than
        // opening a new screen.
        tap(rows(find(R.id.search_results_rv)!!).single())
        val nav = activity.findNavController(R.id.main_nav_host_frag)
        assertEquals(R.id.navigation_lab, nav.currentDestination!!.id)
        // The Labs list is expected to scroll so that A1002's card, at adapter position 2, is the
        // first visible item.
        waitFor("the list to scroll to A1002") {
            val rv = find<RecyclerView>(R.id.lab_result_rv)
            (rv?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 2
        }
    }

    @Test
    fun searchByPhysicianOffersTheServersPractitioners() {
        openSearch()
        tap(find(R.id.search_physician_button)!!)
        val field = find<AutoCompleteTextView>(R.id.search_physician_layout)!!
        // The practitioner suggestions come from the server, so the adapter is only set after that
        // call returns.
        waitFor("the practitioners") { field.adapter != null }
        assertEquals(listOf("Dr. Maria Chen", "Dr. Omar Haddad"), (0 until field.adapter.count).map { field.adapter.getItem(it).toString() })
        // "Had" is part of a listed name yet yields no results, while "Hadd" yields two. This pins
        // results to starting at four typed characters, and the two matches appear in the order
        // shown.
        field.setText("Had")
        assertEquals(emptyList<String>(), results())
        field.setText("Hadd")
        assertEquals(listOf("A1002", "A1001"), results())
    }

    /**
     * Opens the date dialog of fieldId, moves it daysAgo days back from today on the device
     * calendar, and confirms with the positive button.
     */
    private fun pickDate(fieldId: Int, daysAgo: Int) {
        tap(find(fieldId)!!)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.add rolls back across month and year boundaries, so any day count gives a valid
        // date.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun searchByDateRangeFindsTheOrdersBetween() {
        openSearch()
        pickDate(R.id.search_date_from, 130)
        pickDate(R.id.search_date_to, 30)
        // Only orders dated between 130 and 30 days ago match; A1001 is not among them.
        assertEquals(listOf("A1003", "A1002"), results())
    }
}
