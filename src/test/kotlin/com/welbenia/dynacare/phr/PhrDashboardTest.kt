/*
 * Tests the records dashboard against the test server's seeded account. One test checks the row
 * order. Another checks that an account with no records gets the empty view. Others check that
 * delete removes list records and single records, and that edit opens a filled form and updates
 * the same record. The last removes the record on the server while its form is open, then checks
 * the try-again dialog and the return to a dashboard without it.
 */
package com.welbenia.dynacare.phr

import android.view.View
import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.records.appointment.AppointmentFragment
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PhrDashboardTest : PhrAppTest() {

    /**
     * Turns the API's timestamp into the month-name form the dashboard shows. The API text is
     * parsed with Locale.US and shown in the default locale, as the app's text is.
     */
    private fun uiDate(api: String) = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
        .format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(api)!!)

    @Test
    fun dashboardShowsTheServersRecordsGroupedByType() {
        openRecords()
        val appointment = uiDate(records("appointments").single().s("appointmentDate"))
        // Sections come in this fixed order, each header followed by its records, and the vitals
        // record's row has an empty title.
        assertEquals(listOf("Appointments", appointment, "Medications", "ATORVASTATIN", "Vaccinations", "Influenza vaccine",
            "Health care practitioners", "Dr. Maria Chen", "Allergies", "Penicillin", "Family history", "Mother",
            "Social history", "Married", "Vitals", ""), rows())
    }

    @Test
    fun anAccountWithoutRecordsSeesTheEmptyState() {
        // This account has no records, so the list is hidden and the empty view shown.
        openRecords(NO_LAB_USER)
        assertEquals(View.VISIBLE, view<View>(R.id.vh_phr_empty_view).visibility)
        assertEquals(View.GONE, view<View>(R.id.phr_rv).visibility)
    }

    @Test
    fun deleteRemovesTheRecordOnTheServer() {
        openRecords()
        tapRowIcon("Penicillin", R.id.vh_phr_main_body_delete)
        confirm()
        assertTrue(records("allergies").isEmpty())
        // Deleting the last allergy removes the whole Allergies section, header included.
        assertFalse("Allergies" in rows())
        // the single records are deleted by their path alone
        tapRowIcon("Married", R.id.vh_phr_main_body_delete)
        confirm()
        // A single record is removed as a whole key, not just emptied.
        assertFalse(server.state.account(LAB_USER)!!.singletons.containsKey("socialHistory"))
        assertFalse("Social history" in rows())
    }

    @Test
    fun editOpensTheFormFilledAndSavesTheChange() {
        openRecords()
        val stored = records("appointments").single()
        tapRowIcon(uiDate(stored.s("appointmentDate")), R.id.vh_phr_main_body_edit)
        assertTrue(fragment() is AppointmentFragment)
        assertEquals("Check-up", text(R.id.appointment_type_edit))
        assertEquals("Dr. Maria Chen", text(R.id.appointment_pract_name_edit))
        assertEquals(uiDate(stored.s("appointmentDate")), text(R.id.appointment_date_edit))
        assertTrue(saveEnabled)
        type(R.id.appointment_type_edit, "Follow-up")
        saveAndWaitForDashboard()
        val saved = records("appointments").single()
        // The saved record keeps id 101, so an edit updates the record rather than adding a new
        // one.
        assertEquals("101", saved.s("id"))
        assertEquals("Follow-up", saved.s("type"))
        // Fields the form does not show, such as reason, keep their stored values.
        assertEquals("Annual physical", saved.s("reason"))
        assertEquals(uiDate(stored.s("appointmentDate")), uiDate(saved.s("appointmentDate")))
        // The row's first detail line shows the new type after the reload.
        assertEquals("Follow-up", text(R.id.vh_phr_main_body_sub_1))
    }

    @Test
    fun savingARecordTheServerNoLongerHoldsShowsTryAgainAndGoesBack() {
        openRecords()
        tapRowIcon("Penicillin", R.id.vh_phr_main_body_edit)
        // The record is removed on the server after the form opens, so the save targets an id the
        // server no longer holds.
        server.state.account(LAB_USER)!!.records("allergies").clear()
        type(R.id.allergy_allergen_edit, "Amoxicillin")
        tap(view(R.id.toolbar_save_btn))
        waitFor("the error") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.tryAgain), shadowOf(dialog).message.toString())
        // Confirming the dialog goes back to the dashboard, where the reload shows no allergies at
        // all.
        confirm()
        assertFalse("Allergies" in rows())
        assertTrue(records("allergies").isEmpty())
    }
}
