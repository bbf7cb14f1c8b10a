/*
 * Robolectric tests for the settings screen opened from the account screen, for the signed-in lab
 * user. Each test opens it through openSettings, then checks the header or drives the fingerprint
 * or Google Fit switch. Results are read from the switches and also from the state behind them:
 * the is_touch_id_enabled preference for fingerprint and Utils.isGoogleFitGranted for Google Fit.
 * A switch that only changed its look would therefore fail.
 */
package com.welbenia.dynacare.account

import android.app.AlertDialog
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.settings.SettingsFragment
import com.welbenia.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsFragmentTest : AccountTestBase() {

    private fun openSettings() {
        // Fails at once if the settings button leads anywhere but SettingsFragment, so later
        // lookups by id never run against the wrong screen.
        assertTrue(openFromAccount(R.id.account_settings_button) is SettingsFragment)
    }

    @Test
    fun settingsShowsTheHeader() {
        openSettings()
        // The expected name has two spaces between its parts, and assertEquals compares the text
        // exactly.
        assertEquals("Alex  Morgan", text(R.id.account_header_name))
        assertEquals(LAB_USER, text(R.id.account_header_email_text))
        assertEquals("4821", text(R.id.account_header_pin_text))
        assertEquals(View.VISIBLE, view<View>(R.id.account_header_expiry_text).visibility)
    }

    @Test
    fun theFingerprintSwitchTurnsOnAndOffAfterConfirming() {
        openSettings()
        val switch = view<SwitchCompat>(R.id.account_touch_id_switch)
        assertFalse(switch.isChecked)

        tap(switch)
        // Turning the switch on asks for nothing, so the preference is already set when tap
        // returns.
        assertTrue(prefs.getBoolean("is_touch_id_enabled", false))

        // Turning it off opens a confirmation first, and the negative button must leave both the
        // switch and the stored flag on.
        tap(switch)
        val confirm = waitForDialog(string(R.string.settings_disabletouchid))
        tap(confirm.getButton(AlertDialog.BUTTON_NEGATIVE))
        assertTrue(switch.isChecked)
        assertTrue(prefs.getBoolean("is_touch_id_enabled", false))

        // Only the positive button turns both off, with the default of true in the read so a
        // missing key would fail too.
        tap(switch)
        tap(waitForDialog(string(R.string.settings_disabletouchid)).getButton(AlertDialog.BUTTON_POSITIVE))
        assertFalse(switch.isChecked)
        assertFalse(prefs.getBoolean("is_touch_id_enabled", true))
    }

    @Test
    fun theGoogleFitSwitchConnectsAndDisconnects() {
        openSettings()
        val toggle = view<SwitchCompat>(R.id.google_fit_toggle)
        assertFalse(toggle.isChecked)

        tap(toggle)
        // The grant lands later, so waitFor polls for it before the switch is checked.
        waitFor("Google Fit to grant") { Utils.isGoogleFitGranted(activity) }
        assertTrue(toggle.isChecked)

        tap(toggle)
        // Switching off revokes the grant at once, with no dialog and no wait.
        assertFalse(Utils.isGoogleFitGranted(activity))
        assertFalse(toggle.isChecked)

        // Granted from the consent screen while the switch shows off: switching on keeps it.
        Utils.askGoogleFitPermission(activity)
        waitFor("Google Fit to grant") { Utils.isGoogleFitGranted(activity) }
        tap(toggle)
        assertTrue(Utils.isGoogleFitGranted(activity))
        assertTrue(toggle.isChecked)
    }
}
