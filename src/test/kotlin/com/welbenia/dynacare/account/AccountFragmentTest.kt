/*
 * Checks the Account tab: its header filled from the server's record of the user, the settings and
 * contact rows tapped before the header loads, the FAQ and terms web pages, and logout. Most tests
 * open the tab through AccountTestBase.openAccountTab, which waits until the header shows a name,
 * and then read views of the screen the navigation host shows.
 */
package com.welbenia.dynacare.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.contactus.ContactUsFragment
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AccountFragmentTest : AccountTestBase() {

    @Test
    fun theHeaderShowsTheServersUserAndMembership() {
        openAccountTab()
        val account = server.state.account(LAB_USER)!!
        // The expected full name has two spaces between its parts, exactly as the header renders
        // the seed account's data.
        assertEquals("Alex  Morgan", text(R.id.account_header_name))
        assertEquals(LAB_USER, text(R.id.account_header_email_text))
        assertEquals("4821", text(R.id.account_header_pin_text))
        assertEquals(View.VISIBLE, view<View>(R.id.account_header_expiry_text).visibility)
        // The expiry is checked against the server's date run through the app's own formatter, so
        // the check does not depend on the display format.
        assertEquals(Utils.formatDateToUiUse(account.membership.get("expiryDate").asString), text(R.id.account_header_expiry_text))
        assertFalse(progressShowing())
    }

    @Test
    fun contactAndSettingsTappedBeforeTheHeaderLoads() {
        activity = openMainSignedIn()
        // The tab switch and both taps all run while the lock on the server's state is held; the
        // test relies on this to keep the header from loading before both taps.
        synchronized(server.state) {
            activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_account
            shadowOf(Looper.getMainLooper()).idle()
            tap(view(R.id.account_settings_button))
            // After the settings tap the screen is still AccountFragment, while the contact tap
            // moves on to its own screen.
            assertTrue(screen() is AccountFragment)
            tap(view(R.id.account_contact_button))
            assertTrue(screen() is ContactUsFragment)
        }
    }

    @Test
    fun faqAndTermsOpenTheirPages() {
        openAccountTab()
        tap(view(R.id.account_faq_button))
        assertTrue(screen() is FAQFragment)
        assertEquals("https://www.healthportal.example/faq.html?lang=en_US&device=app_user",
            shadowOf(view<WebView>(R.id.web_view_faq)).lastLoadedUrl)

        // Back, then an idle looper, returns to Account before the terms row is tapped; both pages
        // are read through the web_view_faq id.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        tap(view(R.id.account_terms_button))
        assertTrue(screen() is TermsCondition)
        assertEquals("https://www.portal.example/legal/terms.html?lang=en_US&device=app_user",
            shadowOf(view<WebView>(R.id.web_view_faq)).lastLoadedUrl)
    }

    @Test
    fun logoutDropsTheTokenAndReturnsToLogin() {
        openAccountTab()
        // The fingerprint flag is set first, so the test can show that logout removes it along
        // with the token.
        prefs.edit().putBoolean("is_touch_id_enabled", true).apply()
        assertTrue(prefs.contains("token_pref_key"))

        tap(view(R.id.account_logout_button))

        assertFalse(prefs.contains("token_pref_key"))
        assertFalse(prefs.contains("is_touch_id_enabled"))
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginFlowActivity::class.java.name, next.component!!.className)
        // Only CLEAR_TASK is required to be set; other flags may be set as well.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
