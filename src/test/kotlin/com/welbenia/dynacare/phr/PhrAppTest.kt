package com.welbenia.dynacare.phr

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.welbenia.AppTest
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.standin.str
import java.util.Calendar
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Records tab helpers: the dashboard as the user reads it, the forms' fields, pickers and Save. */
abstract class PhrAppTest : AppTest() {

    /**
     * Set by openRecords; every view helper reads it, so a test opens the Records tab first.
     */
    protected lateinit var activity: MainActivity

    /** Signs [email] in, opens the Records tab and waits for the dashboard. */
    protected fun openRecords(email: String = LAB_USER): MainActivity {
        activity = openMainSignedIn(email)
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_record
        waitForDashboard()
        return activity
    }

    /** Opens the Records tab, then the new-record form of grid [tile] from the FAB. */
    protected fun openNewForm(tile: Int) {
        openRecords()
        tap(view(R.id.fab_btn))
        tap(view(tile))
    }

    protected fun waitForDashboard() = waitFor("the records dashboard") {
        // The dashboard is ready once its list exists and the progress overlay is absent or not
        // visible.
        activity.findViewById<View>(R.id.phr_rv) != null && activity.findViewById<View>(R.id.progress_overlay)?.visibility != View.VISIBLE
    }

    /**
     * The first child of the nav host is the screen in front; this throws if no fragment is shown.
     */
    protected fun fragment(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_frag)!!.childFragmentManager.fragments[0]

    /** The item at [position] of [list] as it shows once scrolled to. */
    protected fun item(list: RecyclerView, position: Int): View {
        // Off-screen positions have no holder; scrolling there and then measuring and laying out
        // at 1080 by up to 1920 px makes the list bind one, otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The text [textId] of every item of [list], top to bottom. */
    protected fun texts(list: RecyclerView, textId: Int): List<String> =
        (0 until list.adapter!!.itemCount).map { item(list, it).findViewById<TextView>(textId).text.toString() }

    protected fun tapItem(list: RecyclerView, textId: Int, text: String) {
        val position = texts(list, textId).indexOf(text)
        // An absent item fails with every text the list holds.
        check(position >= 0) { "no item $text in ${texts(list, textId)}" }
        // Taps the text if it has its own click listener, otherwise the whole item.
        tap(item(list, position).findViewById<TextView>(textId).let { if (it.hasOnClickListeners()) it else item(list, position) })
    }

    /** Every dashboard row's first line: section titles and record titles, top to bottom. */
    protected fun rows(): List<String> {
        val list = view<RecyclerView>(R.id.phr_rv)
        return (0 until list.adapter!!.itemCount).map { i ->
            val v = item(list, i)
            (v.findViewById<TextView>(R.id.phr_header_tv) ?: v.findViewById(R.id.vh_phr_main_body_title)).text.toString()
        }
    }

    /** The detail lines of the dashboard row at [position]. */
    protected fun rowDetails(position: Int): List<String> =
        texts(item(view(R.id.phr_rv), position).findViewById(R.id.vh_phr_main_body_rv), R.id.vh_phr_child_body_sub_content)

    /** Opens the dashboard record titled [title] and taps its edit or delete icon. */
    protected fun tapRowIcon(title: String, icon: Int) {
        val list = view<RecyclerView>(R.id.phr_rv)
        val position = rows().indexOf(title)
        check(position >= 0) { "no row $title in ${rows()}" }
        // The first tap opens the row so its icons show; the item is fetched again because that
        // tap can rebind it.
        tap(item(list, position).findViewById(R.id.vh_phr_main_body_root))
        tap(item(list, position).findViewById(icon))
    }

    protected fun <T : View> view(id: Int): T =
        activity.findViewById<T>(id) ?: error("no view ${activity.resources.getResourceEntryName(id)} on screen")

    protected fun type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        // The condition is already true, so this is only waitFor's own pass, letting the typed
        // text settle as its message says.
        waitFor("the typing to settle") { true }
    }

    protected fun text(id: Int): String = view<TextView>(id).text.toString()

    /** Taps the date field [id] and picks [daysFromNow] days from today in the picker it opens. */
    protected fun pickDate(id: Int, daysFromNow: Int): Calendar {
        tap(view(id))
        // Calendar carries over months and years; a negative daysFromNow goes back in time.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysFromNow) }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The field only holds the date once the picker has closed.
        waitFor("the picked date") { !picker.isShowing }
        return day
    }

    /** Taps the field [id] and picks [choice] from the list it opens. */
    protected fun pickItem(id: Int, choice: String) {
        tap(view(id))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val items = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        // An absent choice fails with every item the dialog lists.
        check(choice in items) { "no $choice in $items" }
        shadowOf(dialog).clickOnItem(items.indexOf(choice))
        waitFor("the choice") { !dialog.isShowing }
    }

    /** Answers the dialog in front with its positive button. */
    protected fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the dashboard afterwards, so it suits only dialogs that lead back to it.
        waitForDashboard()
    }

    protected val saveEnabled: Boolean get() = view<View>(R.id.toolbar_save_btn).isEnabled

    /** Taps Save and waits for the form to close back to the reloaded dashboard. */
    protected fun saveAndWaitForDashboard() {
        tap(view(R.id.toolbar_save_btn))
        waitForDashboard()
    }

    protected fun records(path: String): List<JsonObject> = server.state.account(LAB_USER)!!.records(path)

    /** The one stored record of [path] that the seed data did not hold. */
    protected fun added(path: String, seeded: Int = 0): JsonObject = records(path).drop(seeded).single()

    protected fun JsonObject.s(name: String) = str(name)
}
