/*
 * Tests the change-email screen opened from account settings. openNewEmail navigates there and
 * checks that the current address is shown, and submit types one address into both the new and the
 * confirm fields before tapping submit. A successful change must drop the stored token, restart
 * the login flow in a cleared task, and move sign-in on the server to the new address. Reusing the
 * current address is refused.
 */
package com.welbenia.dynacare.account.settings

import android.app.AlertDialog
import android.content.Intent
import com.google.android.material.textfield.TextInputLayout
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.AccountTestBase
import com.welbenia.dynacare.account.settings.newemail.NewEmailFragment
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.standin.StandInState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NewEmailFragmentTest : AccountTestBase() {

    private fun openNewEmail() {
        openFromAccount(R.id.account_settings_button)
        tap(view(R.id.account_my_email))
        assertTrue(screen() is NewEmailFragment)
        assertEquals(LAB_USER, text(R.id.new_email_current_text))
    }

    private fun submit(email: String) {
        type(R.id.new_email_new_text, email)
        type(R.id.new_email_re_new_text, email)
        tap(view(R.id.email_submit))
    }

    @Test
    fun aNewEmailSignsInAfterReturningToLogin() {
        openNewEmail()
        submit("alex.new@example.com")
        // The success dialog must be confirmed before the app leaves for login.
        tap(waitForDialog(string(R.string.changemail_success)).getButton(AlertDialog.BUTTON_POSITIVE))

        // The token preference is removed, not just emptied.
        assertFalse(prefs.contains("token_pref_key"))
        // nextStartedActivity takes the intent off Robolectric's queue of started activities.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginFlowActivity::class.java.name, next.component!!.className)
        // The flag is tested with a bitwise and, because other flags may be set alongside it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The server now accepts the new address with the unchanged password and rejects the old
        // one.
        assertTrue(signsIn("alex.new@example.com", StandInState.TEST_PASSWORD))
        assertFalse(signsIn(LAB_USER, StandInState.TEST_PASSWORD))
    }

    @Test
    fun theSameEmailIsRefused() {
        openNewEmail()
        submit(LAB_USER)
        // This refusal comes from the screen itself and shows as the field's error, with no wait.
        assertEquals(string(R.string.can_not_use_same_email), view<TextInputLayout>(R.id.new_email_new_layout).error)

        // Another spelling of the same address passes the screen's check; the server refuses it.
        submit("Alex.Morgan@example.com")
        waitFor("the server's refusal") { text(R.id.new_email_apierror).isNotEmpty() }
        assertEquals(string(R.string.can_not_use_same_email), text(R.id.new_email_apierror))
        // The server still holds the old address after refusing.
        assertEquals(LAB_USER, server.state.account(LAB_USER)!!.email)
    }
}
