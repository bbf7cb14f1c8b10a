/*
 * Follows the locked-account error page through to the contact form. ErrorActivity is started
 * directly with screen key 560. Tapping its button must start ContactUsActivity, and that intent
 * is then used to build the activity, because Robolectric only records started activities without
 * running them. The form is sent through sendContactForm, and confirming the thank-you dialog must
 * finish the activity.
 */
package com.welbenia.dynacare.oautherror

import android.content.DialogInterface
import android.content.Intent
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ContactUsActivityTest : LoginFlowTest() {

    @Test
    fun theLockedPageLeadsToAContactFormThatSendsTheMessage() {
        val page = Robolectric.buildActivity(ErrorActivity::class.java,
            Intent(app, ErrorActivity::class.java).putExtra("error_screen_key", 560)).setup().get()
        tap(page.findViewById(R.id.error_screen_btn))
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java, assertStarts(ContactUsActivity::class.java)).setup().get()

        // The decor view serves as the form's root, so every contact field is found in the
        // activity's window.
        sendContactForm(contact.window.decorView, "My account is locked")
        val thanks = contact.getString(R.string.thankyou_msg)
        waitFor("the thank-you dialog") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == thanks }
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(contact.isFinishing)
    }
}
