/*
 * Tests the change-password screen. changePassword walks from the account screen through settings
 * into NewPasswordFragment, types the current password and the new one twice, and submits.
 * Outcomes are checked by signing in against the server with both passwords, not only by the
 * message shown.
 */
package com.welbenia.dynacare.account.settings

import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.AccountTestBase
import com.welbenia.dynacare.account.settings.newpassword.NewPasswordFragment
import com.welbenia.standin.StandInState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NewPasswordFragmentTest : AccountTestBase() {

    private fun changePassword(current: String, new: String) {
        openFromAccount(R.id.account_settings_button)
        tap(view(R.id.account_my_password))
        assertTrue(screen() is NewPasswordFragment)
        type(R.id.new_password_current_text, current)
        type(R.id.new_password_new_text, new)
        type(R.id.new_password_re_new_text, new)
        // On this screen the submit button has the id contact_submit.
        tap(view(R.id.contact_submit))
    }

    @Test
    fun aChangedPasswordSignsIn() {
        changePassword(StandInState.TEST_PASSWORD, "Changed2Password")
        waitForDialog(string(R.string.changemypwd_success))

        assertTrue(signsIn(LAB_USER, "Changed2Password"))
        assertFalse(signsIn(LAB_USER, StandInState.TEST_PASSWORD))
    }

    @Test
    fun aWrongCurrentPasswordShowsItsMessage() {
        changePassword("Wrong1Password", "Changed2Password")
        // The refusal comes from the server later, so the error text is polled before it is
        // compared. The old password must still sign in afterwards.
        waitFor("the server's refusal") { text(R.id.new_password_apierror).isNotEmpty() }

        assertEquals(string(R.string.changemypwd_currentpwderror), text(R.id.new_password_apierror))
        assertTrue(signsIn(LAB_USER, StandInState.TEST_PASSWORD))
    }
}
