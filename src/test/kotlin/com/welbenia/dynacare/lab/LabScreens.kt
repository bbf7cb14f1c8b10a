package com.welbenia.dynacare.lab

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbenia.AppTest
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.standin.Account
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The Labs tab as a user reaches it, and what the lab tests read on its screens. */
abstract class LabScreens : AppTest() {

    /**
     * Set by openLabs, and every helper below reads views from it, so openLabs must run first.
     */
    protected lateinit var activity: MainActivity

    protected fun openLabs(email: String = LAB_USER) {
        activity = openMainSignedIn(email)
        // Selecting the item switches tabs as a tap on the bottom bar would.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_lab
    }

    protected fun <T : View> find(id: Int): T? = activity.findViewById(id)

    protected fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The server's record of [email]. */
    protected fun account(email: String = LAB_USER): Account = server.state.account(email)!!

    /** Lays [rv] out tall enough for all its rows and returns them. */
    protected fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView only creates views for the rows that fit. It gets 1080 px of width and up
        // to 20000 px of height so every row is made. AT_MOST lets it stop at the rows' own total
        // height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // Children come in layout order, which in this vertical list is adapter order from the
        // top.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The order cards on the Labs tab, once the orders are in. */
    protected fun cards(): List<View> {
        waitFor("the orders") { (find<RecyclerView>(R.id.lab_result_rv)?.adapter?.itemCount ?: 0) > 0 }
        return rows(find(R.id.lab_result_rv)!!)
    }

    /**
     * The label must end in a space and the number, so "A1001" does not match a label ending in
     * "A10010".
     */
    protected fun card(requisition: String): View = cards().first { it.text(R.id.lab_result_card_order_number).endsWith(" $requisition") }

    /** A result row's title: a panel's name or a test's. */
    protected fun title(row: View): String = (row.findViewById<TextView>(R.id.vh_test_panel_title) ?: row.findViewById(R.id.vh_test_list_title)).text.toString()

    /** Taps the card of [requisition], unless it is open from an earlier visit, and returns its result rows once they show. */
    protected fun expand(requisition: String): List<View> {
        // The tap is skipped when the body already shows, so a card left open from an earlier
        // visit stays open.
        if (card(requisition).findViewById<View>(R.id.lab_card_body_rv).visibility != View.VISIBLE) tap(card(requisition))
        waitFor("the results of $requisition") { card(requisition).findViewById<View>(R.id.lab_card_body_rv).visibility == View.VISIBLE }
        // The card is looked up afresh after the wait rather than reusing the view found before
        // it.
        val body = card(requisition).findViewById<RecyclerView>(R.id.lab_card_body_rv)
        // Unlike rows(), the body is not re-measured. This returns only the rows its own layout
        // has made.
        return (0 until body.childCount).map { body.getChildAt(it) }
    }

    /** Opens the details of the loose test [name] of [requisition]. */
    protected fun openDetails(requisition: String, name: String) {
        tap(expand(requisition).first { title(it) == name })
        waitFor("the details of $name") { currentPage() != null }
    }

    protected fun pager(): ViewPager = find(R.id.fragment_viewPager)!!

    /** The details page in view. */
    protected fun currentPage(): View? = find<ViewPager>(R.id.fragment_viewPager)?.let { it.findViewWithTag("labDetailsAdapter#${it.currentItem}") }

    protected fun page(): View = currentPage()!!

    /** Taps the toolbar's navigation icon (on Labs: the PDF list). */
    protected fun tapToolbarNav() {
        val toolbar = find<Toolbar>(R.id.main_toolbar)!!
        // The navigation icon is taken as the toolbar's first ImageButton child, not looked up by
        // an id.
        tap((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
    }

    /**
     * Gives the device its external storage, where the app keeps the PDFs it shares. The folder
     * stays the same for every test, as FileProvider keeps the roots it first read for the whole run.
     */
    protected fun mountStorage() {
        ShadowEnvironment.addExternalDir(File(System.getProperty("java.io.tmpdir"), "welbenia-lab-storage").absolutePath)
        // Both storage permissions are granted up front so no runtime request stops the write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The share sheet the app opens next. */
    protected fun sharedIntent(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var shared: Intent? = null
        // Started activities that are not ACTION_SEND are popped and dropped while waiting.
        waitFor("a share") { shared = app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_SEND }; shared != null }
        return shared!!
    }
}
