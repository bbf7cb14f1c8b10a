/*
 * Checks the full-screen error page that ErrorActivity shows: each page opened directly by its
 * code, and the no-internet page as the app raises it when the network is lost. A page is built
 * from an intent carrying its code under "error_screen_key". What a page starts is read from the
 * application's started-activity queue by startNext, which also builds that activity so its own
 * setup runs. Taps go through AppTest.tap, so the app's double-tap guard interval has passed
 * before each one.
 */
package com.welbenia.dynacare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.welbenia.AppTest
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.dynacare.oautherror.ContactUsActivity
import com.welbenia.dynacare.oautherror.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ErrorActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity and runs it through create, start and resume, so its views exist before
     * the test reads them.
     */
    private fun open(intent: Intent): ErrorActivity =
        Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get()

    private fun ErrorActivity.v(id: Int): TextView = findViewById(id)

    /**
     * The page for one code, opened the way another screen would open it.
     */
    private fun open(code: Int) = open(Intent(app, ErrorActivity::class.java).putExtra("error_screen_key", code))

    /** The next activity the app started, which is then started as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun startNext(): Intent {
        // Taking the intent removes it from the queue, so each call sees the following start; if
        // nothing was started this line throws.
        val next = shadowOf(app).nextStartedActivity
        // Building the started activity runs its setup, so a screen that cannot start fails the
        // test here.
        Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
        return next
    }

    @Test
    fun eachPageTheAppRaisesShowsItsTextsAndItsButtonsAct() {
        // code -> title, the screen its button opens (none: no button)
        val pages = listOf(
            Triple(500, R.string.error_internal_title, null),
            Triple(540, R.string.error_password_expired_title, ContactUsActivity::class.java),
            Triple(550, R.string.error_membership_title, WebviewActivity::class.java),
            Triple(560, R.string.error_contact_us_title, ContactUsActivity::class.java),
            Triple(570, R.string.error_rooted_title, null)
        )
        // Every page must show its exit button. A page with a target has its main button tapped
        // and the started screen checked; a page without one must hide that button.
        for ((code, title, target) in pages) {
            val page = open(code)
            assertEquals("page $code", app.getString(title), page.v(R.id.error_screen_title).text.toString())
            assertEquals(View.VISIBLE, page.v(R.id.error_screen_exit_btn).visibility)
            if (target == null) {
                assertEquals("page $code", View.GONE, page.v(R.id.error_screen_btn).visibility)
            } else {
                tap(page.v(R.id.error_screen_btn))
                assertEquals("page $code", target.name, startNext().component!!.className)
            }
            tap(page.v(R.id.error_screen_exit_btn))
            if (code == ErrorActivity.ACCOUNT_LOCKED) {
                // Exit on the account-locked page starts the login again in a fresh task.
                val login = startNext()
                assertEquals(LoginFlowActivity::class.java.name, login.component!!.className)
                // Comparing the whole flags value means no flag other than these two may be set on
                // the login intent.
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
            } else {
                assertTrue("page $code closes on exit", page.isFinishing)
            }
        }
    }

    @Test
    fun losingEveryNetworkOpensTheNoInternetPageWhichClosesOnlyOnceConnected() {
        // The signed-in main screen is running, so the network callbacks the app registered are
        // there to be told of the loss.
        openMainSignedIn()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the test can restore the same network later and simulate reconnecting.
        val connected = cm.activeNetworkInfo
        val network = cm.activeNetwork!!
        // The device first reads as offline, then each registered callback hears the loss; toList
        // copies the callbacks first, so one may unregister during the loop.
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).networkCallbacks.toList().forEach { it.onLost(network) }
        // Peeking leaves the intent in the queue for the next line to take.
        waitFor("the no-internet page") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ErrorActivity.NO_INRNET, intent.getIntExtra("error_screen_key", 0))

        val page = open(intent)
        assertEquals(app.getString(R.string.error_no_internet_title), page.v(R.id.error_screen_title).text.toString())
        // While still offline, the main button must leave the page open.
        tap(page.v(R.id.error_screen_btn))
        assertFalse("still offline: the page stays", page.isFinishing)

        // Restoring the saved network is what lets the same button close the page.
        shadowOf(cm).setActiveNetworkInfo(connected)
        tap(page.v(R.id.error_screen_btn))
        assertTrue(page.isFinishing)
    }
}
