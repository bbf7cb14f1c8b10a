package com.welbenia.dynacare.account

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbenia.AppTest
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.oauth.OAuthManager
import org.koin.android.ext.android.getKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The account screens' tests: the Account tab of a signed-in main screen and what it opens. */
abstract class AccountTestBase : AppTest() {

    /**
     * Set by openAccountTab or directly by a test. Every helper below reads it.
     */
    protected lateinit var activity: MainActivity

    /**
     * The same prefs instance the app gets from Koin.
     */
    protected val prefs: SharedPreferences get() = RuntimeEnvironment.getApplication().getKoin().get()

    /** Signs [email] in, selects the Account tab and waits for its header to show the user. */
    protected fun openAccountTab(email: String = LAB_USER) {
        activity = openMainSignedIn(email)
        // Selected on the bar directly, without the tap guard wait.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_account
        // The name fills in from the server after the tab shows.
        waitFor("the account header") { screen() is AccountFragment && text(R.id.account_header_name).isNotEmpty() }
    }

    /** Opens the Account tab, then the screen behind [rowId] there. */
    protected fun openFromAccount(rowId: Int): Fragment {
        openAccountTab()
        tap(view(rowId))
        return screen()
    }

    /** The screen showing in the main navigation host. */
    protected fun screen(): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_frag) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * Looks only inside the current screen's view. Fails if it has none.
     */
    protected fun <T : View> view(id: Int): T = screen().requireView().findViewById(id)

    protected fun text(id: Int): String = view<TextView>(id).text.toString()

    /**
     * Sets the text directly; no key events are sent.
     */
    protected fun type(id: Int, value: String) = view<EditText>(id).setText(value)

    protected fun progressShowing() = activity.findViewById<View>(R.id.progress_overlay).visibility == View.VISIBLE

    /** The last dialog shown, once it is showing with [message]. */
    protected fun waitForDialog(message: String): AlertDialog {
        waitFor("a dialog saying \"$message\"") {
            // The message is checked too, so an earlier dialog that is still the latest does not
            // pass.
            ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message == message } == true
        }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Picks [item] from the list of the dialog showing on top (an item list or a list in its view). */
    protected fun pick(item: String, list: ListView) {
        // Matches items by toString(). first() throws when nothing matches.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        // Clicks with a real row view, so the list's item listener runs as it does for a user's
        // tap.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        // Runs what the pick posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun string(id: Int): String = activity.getString(id)

    /** Signs in as the app's login does; true when the server issues a token. */
    protected fun signsIn(email: String, password: String): Boolean =
        RuntimeEnvironment.getApplication().getKoin().get<OAuthManager>().getAccessToken(email, password)?.authToken != null
}
