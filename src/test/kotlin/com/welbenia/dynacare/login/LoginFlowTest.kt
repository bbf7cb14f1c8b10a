/*
 * Base class for the sign-in tests, built on AppTest. It exposes the application and its shared
 * preferences and starts LoginFlowActivity from an explicit intent. Extensions on that activity
 * type, log in, read text and read the login graph's current destination. It also takes the next
 * started activity from the application's shadow, taps links inside spanned text, and fills and
 * sends the contact form, then checks what the server stored.
 */
package com.welbenia.dynacare.login

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.Navigation
import com.welbenia.AppTest
import com.welbenia.dynacare.R
import com.welbenia.standin.StandInState
import com.welbenia.utils.MainApplication
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Base of the sign-in tests: the login screen as the splash opens it, and what a user does there.
 */
abstract class LoginFlowTest : AppTest() {

    protected val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * This is the preferences file named by MainApplication.PREFS_NAME, where the tests read and
     * write the onboarding, fingerprint and token entries.
     */
    protected val prefs: SharedPreferences
        get() = app.getSharedPreferences(MainApplication.PREFS_NAME, Context.MODE_PRIVATE)

    /** Starts LoginFlowActivity as the splash does; it shows the login screen. */
    protected fun openLogin(): LoginFlowActivity =
        Robolectric.buildActivity(LoginFlowActivity::class.java, Intent(app, LoginFlowActivity::class.java)).setup().get()

    protected fun LoginFlowActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Only types and taps, with no wait, so callers wait on whatever the login leads to.
     */
    protected fun LoginFlowActivity.logIn(email: String, password: String = StandInState.TEST_PASSWORD) {
        type(R.id.login_email_edit, email)
        type(R.id.login_pwd_edit, password)
        tap(findViewById(R.id.login_btn))
    }

    /** The destination the login graph shows. */
    protected val LoginFlowActivity.screen: Int?
        get() = Navigation.findNavController(this, R.id.loginFlowHostFrag).currentDestination?.id

    /**
     * waitFor covers the navigation. The extra idle runs the main looper's queued tasks so the new
     * fragment's views exist before the caller looks them up.
     */
    protected fun LoginFlowActivity.waitForScreen(id: Int) {
        waitFor("screen ${resources.getResourceEntryName(id)}") { screen == id }
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun LoginFlowActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Waits until the app starts another activity and returns its intent. */
    protected fun nextActivity(): Intent {
        // peek leaves the intent queued, and nextStartedActivity then removes it, so successive
        // calls return successive started activities.
        val shadowApp = shadowOf(app)
        waitFor("the next activity") { shadowApp.peekNextStartedActivity() != null }
        return shadowApp.nextStartedActivity
    }

    /**
     * Compares the component's class name; an intent without a component fails on the non-null
     * assertion.
     */
    protected fun assertStarts(activity: Class<*>): Intent =
        nextActivity().also { assertEquals(activity.name, it.component!!.className) }

    /** Taps the link on [word] in [view], as LinkMovementMethod does on a touch there. */
    protected fun tapLink(view: TextView, word: String) {
        // The text must be Spanned, and exactly one ClickableSpan must cover the given word, or
        // single throws.
        val text = view.text as Spanned
        val span = text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == word }
        // Runs the main-looper tasks that fall due within the next second before the click, then
        // idles again so that the click's own work completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        span.onClick(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fills the contact form in [root] (topic picked from the server's list) and sends it; returns
     * the message the server stored.
     */
    protected fun sendContactForm(root: View, message: String): com.google.gson.JsonObject {
        tap(root.findViewById(R.id.contact_select_topic_text))
        val topics = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.contact_dialog_list)
        // The topics arrive from the server, so the list is empty until that call returns. The
        // first one is read before it is clicked so the stored topic key can be compared.
        waitFor("the support topics") { topics.adapter.count > 0 }
        val topic = topics.adapter.getItem(0) as String
        // A click with a null view at position 0 selects that first topic, which the server later
        // stores as topicKey.
        topics.performItemClick(null, 0, 0)
        root.findViewById<EditText>(R.id.contact_email_text).setText("jo.doe@example.com")
        root.findViewById<EditText>(R.id.contact_phone_text).setText("6135551234")
        root.findViewById<EditText>(R.id.contact_description_text).setText(message)
        tap(root.findViewById(R.id.contact_submit))
        // The wait ends at the first stored message; single() then fails if more than one was
        // stored.
        waitFor("the message to reach the server") { server.state.supportMessages.isNotEmpty() }
        val stored = server.state.supportMessages.single()
        assertEquals(topic, stored.get("topicKey").asString)
        assertEquals("jo.doe@example.com", stored.get("email").asString)
        // The ten digits typed reach the server with dashes, e.g. 6135551234 becomes 613-555-1234.
        assertEquals("613-555-1234", stored.get("phoneNumber").asString)
        assertEquals(message, stored.get("description").asString)
        return stored
    }
}
