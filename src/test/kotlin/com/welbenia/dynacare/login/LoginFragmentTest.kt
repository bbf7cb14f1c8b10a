/*
 * Tests the login screen against the server: a correct password, repeated wrong passwords up to
 * the lock, an unknown and a lapsed account, and the FAQ and contact links shown before signing
 * in. Each test starts from openLogin. Outcomes are read from the activity started next, the error
 * screen key in its intent, or the server's account record.
 */
package com.welbenia.dynacare.login

import android.view.View
import android.webkit.WebView
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.onboard.OnBoardActivity
import com.welbenia.oauth.UserCarrier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.android.ext.android.getKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class LoginFragmentTest : LoginFlowTest() {

    @Test
    fun theRightPasswordOpensOnboardingTheFirstTimeAndTheMainScreenAfter() {
        openLogin().logIn(LAB_USER)
        assertStarts(OnBoardActivity::class.java)
        // the user's data that enables the lab features is fetched on the way in
        waitFor("the user's data") { app.getKoin().get<AccountRepo>().userData?.email == LAB_USER }

        // With onboarding marked as seen, the second login must open MainActivity instead.
        prefs.edit().putBoolean("user_seen_onboard", true).apply()
        val login = openLogin()
        assertEquals("the last user is filled in", LAB_USER, login.text(R.id.login_email_edit))
        login.logIn(LAB_USER)
        assertStarts(MainActivity::class.java)
    }

    @Test
    fun wrongPasswordsShowTheAttemptsLeftUntilTheAccountLocks() {
        val login = openLogin()
        // Each of four wrong tries shows the remaining count, 4 down to 1. The count is matched
        // with spaces around it so that it is not found inside a longer number.
        for (left in 4 downTo 1) {
            login.logIn(LAB_USER, "Wrong123")
            waitFor("$left attempts left") { login.text(R.id.login_error).contains(" $left ") }
        }
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.login_error).visibility)
        // The fifth wrong try opens ErrorActivity with screen key 560, and the server records the
        // account as locked.
        login.logIn(LAB_USER, "Wrong123")
        // The default of 0 makes a missing extra fail the check.
        assertEquals(560, assertStarts(ErrorActivity::class.java).getIntExtra("error_screen_key", 0))
        assertTrue(server.state.account(LAB_USER)!!.locked)
    }

    @Test
    fun anUnknownUserGetsTheLoginErrorAndALapsedMembershipThePage550() {
        val login = openLogin()
        login.logIn("nobody@example.com")
        // An unknown user stays on the login screen and sees the generic login error string.
        waitFor("the login error") { login.text(R.id.login_error) == login.getString(R.string.login_error) }

        login.logIn("chris.lapsed@example.com")
        val page = assertStarts(ErrorActivity::class.java)
        assertEquals(550, page.getIntExtra("error_screen_key", 0))
        // The lapsed user's username is handed to the error page in a UserCarrier extra.
        assertEquals("chris.lapsed@example.com", page.getParcelableExtra<UserCarrier>("user_carrier_key")!!.username)
    }

    @Test
    fun theFaqLinkOpensTheFaqPage() {
        val login = openLogin()
        tapLink(login.findViewById(R.id.link_to_contact_faq), "FAQs")
        login.waitForScreen(R.id.FAQFragment)
        val page = login.findViewById<WebView>(R.id.web_view_faq)
        // The FAQ page is loaded with the language and device passed as query parameters.
        assertEquals("https://www.healthportal.example/faq.html?lang=en_US&device=app_user", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun theContactLinkSendsAMessageWithoutSigningIn() {
        val login = openLogin()
        tapLink(login.findViewById(R.id.link_to_contact_faq), "Contact us")
        login.waitForScreen(R.id.contactUsFragment2)
        val stored = sendContactForm(login.findViewById(R.id.loginFlowHostFrag), "How do I register?")
        // A message sent without signing in carries no account: the field is missing or JSON null.
        assertEquals(null, stored.get("account")?.takeUnless { it.isJsonNull })

        val thanks = login.getString(R.string.thankyou_msg)
        waitFor("the thank-you dialog") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == thanks }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        // Confirming the thank-you dialog returns the login graph to the login fragment.
        assertEquals(R.id.loginFragment, login.screen)
    }
}
