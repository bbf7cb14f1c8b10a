/*
 * Fills in and sends the contact form opened from the Account tab, then checks the one message the
 * server stores. The topic is picked from the list in the dialog that the topic field opens. The
 * thank-you dialog marks the send as done before the server's state is read.
 */
package com.welbenia.dynacare.account

import android.widget.ListView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.contactus.ContactUsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class ContactUsFragmentTest : AccountTestBase() {

    @Test
    fun theContactFormSendsAMessageTheServerStores() {
        assertTrue(openFromAccount(R.id.account_contact_button) is ContactUsFragment)
        waitFor("the topics") { !progressShowing() }
        assertEquals(LAB_USER, text(R.id.contact_email_text))
        // The form shows the phone with dots, while the stored message, checked below, has it with
        // dashes.
        assertEquals("613.555.0102", text(R.id.contact_phone_text))

        tap(view(R.id.contact_select_topic_text))
        pick("Technical problem", ShadowAlertDialog.getLatestAlertDialog().findViewById<ListView>(R.id.contact_dialog_list))
        assertEquals("Technical problem", text(R.id.contact_select_topic_text))
        type(R.id.contact_description_text, "The charts do not load.")
        tap(view(R.id.contact_submit))
        waitForDialog(string(R.string.thankyou_msg))

        // single() also fails if more than one message was stored, so the form must send exactly
        // once.
        val message = server.state.supportMessages.single()
        assertEquals("Technical problem", message.get("topicKey").asString)
        assertEquals(LAB_USER, message.get("email").asString)
        assertEquals("613-555-0102", message.get("phoneNumber").asString)
        assertEquals("The charts do not load.", message.get("description").asString)
        assertEquals(LAB_USER, message.get("account").asString)
    }
}
