/*
 * Tests the Labs tab's list of orders through LabScreens' helpers, which open the tab and find
 * cards by order number. It checks the order of the cards and what a card shows, and the screen
 * for a user without lab access. It also checks that an order card expands into its panels and
 * tests, while a cancelled order only shows a dialog.
 */
package com.welbenia.dynacare.lab

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LabDashboardTest : LabScreens() {

    @Test
    fun ordersAreListedNewestFirst() {
        openLabs()
        // The order number is the last word of the card's number text, so the label before it is
        // dropped.
        assertEquals(listOf("A1004", "A1003", "A1002", "A1001"), cards().map { it.text(R.id.lab_result_card_order_number).substringAfterLast(' ') })
        assertEquals("${activity.getString(R.string.labs_pdf_orderby)} Dr. Omar Haddad", card("A1002").text(R.id.lab_result_card_order_by))

        // The cancelled order's card, reused for an order that is not cancelled, offers its PDF.
        val list = find<RecyclerView>(R.id.lab_result_rv)!!
        // The holder's PDF button is INVISIBLE first, so a later VISIBLE can only come from the
        // rebind.
        val reused = list.getChildViewHolder(card("A1001"))
        assertEquals(View.INVISIBLE, reused.itemView.findViewById<View>(R.id.lab_result_card_pdf).visibility)
        // The cast lets bindViewHolder take the holder without naming the adapter's own type.
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(reused, list.getChildAdapterPosition(card("A1003")))
        assertEquals(View.VISIBLE, reused.itemView.findViewById<View>(R.id.lab_result_card_pdf).visibility)
    }

    @Test
    fun aUserWithoutLabAccessSeesTheNotVerifiedScreen() {
        openLabs(NO_LAB_USER)
        waitFor("the not-verified screen") { find<View>(R.id.lab_result_empty_layout)?.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.labs_not_verified_title), activity.findViewById<View>(R.id.lab_result_empty_layout).text(R.id.lab_empty_title))
        assertEquals(View.GONE, find<RecyclerView>(R.id.lab_result_rv)!!.visibility)
    }

    @Test
    fun anOrderExpandsToItsPanelsAndTests() {
        openLabs()
        val rows = expand("A1003")
        assertEquals(listOf("Lipid panel", "Glucose", "FOOD INTOLERANCE IgG SCREEN"), rows.map { title(it) })
        tap(rows[0])
        val panel = card("A1003").findViewById<RecyclerView>(R.id.lab_card_body_rv).getChildAt(0).findViewById<RecyclerView>(R.id.vh_test_panel_rv)
        waitFor("the panel's tests") { panel.visibility == View.VISIBLE }
        // The inner list becomes VISIBLE only after the panel row is tapped, so it is polled.
        assertEquals(listOf("Cholesterol, total", "HDL cholesterol", "LDL cholesterol"), rows(panel).map { title(it) })

        // A cancelled order does not open: the user is told it was cancelled.
        tap(card("A1001"))
        assertNotNull(ShadowDialog.getLatestDialog())
        // The card's body stays GONE.
        assertEquals(View.GONE, card("A1001").findViewById<View>(R.id.lab_card_body_rv).visibility)
    }
}
