/*
 * Robolectric tests for the Home tab of MainActivity. They cover the watched-tests list, the
 * article cards, the Google Fit progress cards, the new-lab and new-report banners, and the error
 * page shown when a request fails. Tests sign in, wait for lists with waitFor, and force
 * RecyclerViews to lay out every row through rows(), because Robolectric draws no frames. The
 * app's requests read the server's state, so the test changes or reads it only under
 * synchronized(server.state). leavingHomeWhileItLoadsAndComingBack holds that lock while it
 * refreshes and navigates away, then calls letAnswersArrive.
 */
package com.welbenia.dynacare.dashboard

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.gms.fitness.FitReadings
import com.google.android.gms.fitness.data.DataType
import com.google.gson.Gson
import com.welbenia.AppTest
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabDataProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

class DashboardTest : AppTest() {

    /**
     * Looks up the app's Koin container on each use, so the test gets the same SharedPreferences
     * and LabDataProvider that the app holds.
     */
    private val koin get() = RuntimeEnvironment.getApplication().getKoin()

    /** Lays [rv] out tall enough to hold every row and returns its rows. */
    private fun rows(rv: RecyclerView): List<View> {
        // The width is exactly 1080 and the height at most 20000, so the list creates a child view
        // for every row that fits. Rows below that height would not exist as children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 20000)
        // Returns child views, not adapter items, in the order they were laid out.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.rv(id: Int): RecyclerView = findViewById(id)

    /**
     * Returns 0 while no adapter is set, so a wait on the count keeps polling instead of failing.
     */
    private fun MainActivity.count(id: Int) = rv(id).adapter?.itemCount ?: 0

    private fun MainActivity.destination() = Navigation.findNavController(this, R.id.main_nav_host_frag).currentDestination?.id

    /**
     * Copies the list to a set under the lock, so the check never reads it while the app's request
     * is editing it.
     */
    private fun watched(): Set<String> = synchronized(server.state) { server.state.account(LAB_USER)!!.watchlist.toSet() }

    /** The watchlist once it has loaded: its rows as "name value unit". */
    private fun watchlistOf(main: MainActivity): List<String> {
        // The watchlist spinner going GONE marks the end of loading, and rows are read only after
        // that.
        waitFor("the watchlist") { main.findViewById<View>(R.id.dashboard_watchlist_content_spinner).visibility == View.GONE }
        // Each row becomes one string of name, value and unit joined by spaces, for example
        // Glucose 5.4 mmol/L.
        return rows(main.rv(R.id.dashboard_watchlist_rv)).map {
            "${it.text(R.id.vh_watchlist_name)} ${it.text(R.id.vh_watchlist_value)} ${it.text(R.id.vh_watchlist_unit)}"
        }
    }

    /** A finger pulls the screen down from its top and lets go. */
    private fun pullDown(layout: SwipeRefreshLayout) {
        // Runs one second of pending main-looper work before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val down = SystemClock.uptimeMillis()
        // Each event shares the same down time, is dispatched at the layout's horizontal middle,
        // and is recycled once dispatched.
        fun touch(action: Int, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, layout.width / 2f, y, 0).let {
            layout.dispatchTouchEvent(it)
            it.recycle()
        }
        // Ten moves of 80 pixels each take the finger from y 20 to y 820, a pull of 800 pixels,
        // before it lifts at 820.
        touch(MotionEvent.ACTION_DOWN, 20f)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, 20f + it * 80f) }
        touch(MotionEvent.ACTION_UP, 820f)
        assertTrue("the pull starts a refresh", layout.isRefreshing)
        // On a device the spinner's animation then ends as the screen draws frames and hands over
        // to the listener; Robolectric draws none, so the test hands over.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(layout, "mListener").onRefresh()
    }

    @Test
    fun homeListsTheWatchedTestsAndTheArticles() {
        val main = openMainSignedIn()
        assertEquals(listOf("Glucose 5.4 mmol/L"), watchlistOf(main))
        waitFor("the articles") { main.count(R.id.dashboard_insights_rv) > 0 }
        val articles = rows(main.rv(R.id.dashboard_insights_rv)).map { it.text(R.id.vh_insights_title) }
        assertEquals(listOf("Know your glucose numbers", "What the lipid panel tells you"), articles)

        // A tap on a card whose list changed before the next layout opens nothing.
        main.rv(R.id.dashboard_insights_rv).adapter!!.notifyDataSetChanged()
        main.rv(R.id.dashboard_insights_rv).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The stale row's click must not navigate, so the destination is still Home.
        assertEquals(R.id.navigation_home, main.destination())
    }

    /** Opens the first article from Home, which keeps Home below it without its view. */
    private fun openAnArticle(main: MainActivity) {
        waitFor("the articles") { main.count(R.id.dashboard_insights_rv) > 0 }
        // rows lays the list out before the first card is tapped, so the tap lands on a laid-out
        // view.
        tap(rows(main.rv(R.id.dashboard_insights_rv))[0])
        assertEquals(R.id.InsightFragment, main.destination())
    }

    @Test
    fun leavingHomeWhileItLoadsAndComingBack() {
        val main = openMainSignedIn()
        watchlistOf(main)
        val uncaught = mutableListOf<Throwable>()
        // Exceptions reaching this thread's uncaught handler are collected instead of ending the
        // run. A crash from a late answer after Home's view is gone then fails the assertion
        // below.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            // The refresh and the move to an article both happen while the lock on server.state is
            // held, and letAnswersArrive runs after it is released.
            synchronized(server.state) {
                pullDown(main.findViewById(R.id.dashboard_refresh_layout))
                openAnArticle(main)
            }
            letAnswersArrive()
        } finally {
            // Cleared in finally, so later code gets the default handler back even if a step above
            // throws.
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<Throwable>(), uncaught)
        main.onBackPressed()
        // Back on Home the watchlist loads again and shows the same single row.
        assertEquals(listOf("Glucose 5.4 mmol/L"), watchlistOf(main))
    }

    @Test
    fun pullToRefreshFetchesTheWatchlistAgain() {
        val main = openMainSignedIn()
        assertEquals(listOf("Glucose 5.4 mmol/L"), watchlistOf(main))
        // The code is added on the server only, so the second row appears only because the pull
        // fetches the list again.
        synchronized(server.state) { server.state.account(LAB_USER)!!.watchlist += "3016-3" }
        pullDown(main.findViewById(R.id.dashboard_refresh_layout))
        assertEquals(listOf("Glucose 5.4 mmol/L", "TSH 2.1 mIU/L"), watchlistOf(main))
    }

    @Test
    fun googleFitReadingsShowOnTheCardsAndAreSentToTheServer() {
        // Both readings are recorded before Home opens.
        FitReadings.record(DataType.TYPE_STEP_COUNT_DELTA, 4200)
        FitReadings.record(DataType.TYPE_WEIGHT, 72.5)
        // openMainController also returns the controller, which lets the test pause and resume the
        // activity as the system does.
        val home = openMainController()
        val main = home.get()
        val connect = main.findViewById<View>(R.id.dashboard_progress_connect_btn)
        assertEquals(View.VISIBLE, connect.visibility)
        tap(connect)
        // The consent screen covers the app and hands back to it, as the system does.
        home.pause().resume()
        // One card is expected for each recorded reading.
        waitFor("the progress cards") { main.count(R.id.dashboard_progress_rv) == 2 }
        assertEquals(View.GONE, connect.visibility)
        val cards = rows(main.rv(R.id.dashboard_progress_rv)).map { "${it.text(R.id.my_progress_title)}: ${it.text(R.id.my_progress_value)}" }
        assertEquals(listOf("Steps today: 4200", "Weight: 72.5 Kg"), cards)
        // Back on Home from an article, its new view shows the cards again.
        openAnArticle(main)
        main.onBackPressed()
        waitFor("the progress cards on the new Home") { main.count(R.id.dashboard_progress_rv) == 2 }
        // Today's date in the default time zone, matched against the start of each stored record's
        // date.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        // The upload arrives later, so the server's health records are polled. The steps record
        // has an empty unit, which leaves a trailing space in its string.
        waitFor("the readings on the server") {
            synchronized(server.state) {
                server.state.account(LAB_USER)!!.records("health").filter { it["date"].asString.startsWith(today) }
                    .map { "${it["type"].asString} ${it["value"].asString} ${it["unit"].asString}" }.sorted()
            } == listOf("steps 4200 ", "weight 72.5 kg")
        }
    }

    @Test
    fun viewLabOpensTheLabDetailsOfTheWatchedTest() {
        val main = openMainSignedIn()
        watchlistOf(main)
        tap(rows(main.rv(R.id.dashboard_watchlist_rv))[0].findViewById(R.id.vh_watchlist_view_lab))
        waitFor("the lab details") { main.destination() == R.id.labDetailsFragment }
        val args = Navigation.findNavController(main, R.id.main_nav_host_frag).currentBackStackEntry!!.arguments!!
        assertEquals("A1004" to "2345-7", args.getString("id") to args.getString("loinCode"))
    }

    @Test
    fun aTrendPeriodFetchesTheHistoryAndShowsTheTrend() {
        val main = openMainSignedIn()
        watchlistOf(main)
        val row = rows(main.rv(R.id.dashboard_watchlist_rv))[0]
        // The trend chart starts hidden, and choosing a period is what shows it.
        assertEquals(View.GONE, row.findViewById<View>(R.id.vh_watchlist_trendchart).visibility)
        tap(row.findViewById(R.id.vh_watchlist_period_3m))
        // rows is called again inside the wait, because a rebind may put the first row in a
        // different view.
        waitFor("the trend") { rows(main.rv(R.id.dashboard_watchlist_rv))[0].findViewById<View>(R.id.vh_watchlist_trendchart).visibility == View.VISIBLE }
        val shown = rows(main.rv(R.id.dashboard_watchlist_rv))[0]
        assertTrue(shown.findViewById<View>(R.id.vh_watchlist_period_3m).isSelected)
        // The two glucose results of the last three months, between the chart's two padding points.
        val chart = shown.findViewById<CombinedChart>(R.id.trendchart_mpchart)
        // maxOf takes the largest dataset, so a shorter dataset next to it does not change the
        // count.
        assertEquals(4, chart.lineData!!.dataSets.maxOf { it.entryCount })
    }

    @Test
    fun removeTakesTheTestOffHomeAndTheServer() {
        val main = openMainSignedIn()
        watchlistOf(main)
        tap(rows(main.rv(R.id.dashboard_watchlist_rv))[0].findViewById(R.id.vh_watchlist_remove))
        // Confirms the removal in the dialog the remove button opened.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        // The row leaves the list at once, while the server call is awaited separately below.
        assertEquals(0, main.count(R.id.dashboard_watchlist_rv))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.dashboard_watchlist_empty_text).visibility)
        waitFor("the server to forget the test") { "2345-7" !in watched() }
    }

    @Test
    fun newLabAndNewPdfBannersLeadToTheLabsTab() {
        // Last time on this device the newest order was A1003 and the newest report was three days old.
        val daysAgo3 = System.currentTimeMillis() - 3 * 86_400_000L
        // Seeds the app's own preferences through Koin before the activity opens, so Home reads
        // them as the record of an earlier visit.
        koin.get<SharedPreferences>().edit()
            .putString("last_seen_lab_set", Gson().toJson(LabDataProvider.LastSeenLabWrapper(arrayListOf(LabDataProvider.LastSeenLabOrder("", "A1003", daysAgo3)))))
            .putString("seen_pdf_set", Gson().toJson(LabDataProvider.LastSeenPdfWrapper(arrayListOf(LabDataProvider.LastSeenPdf("", "", daysAgo3)))))
            .apply()
        val main = openMainSignedIn()
        val lab = main.findViewById<View>(R.id.dashboard_notification_layout)
        val pdf = main.findViewById<View>(R.id.dashboard_pdf_notification_layout)
        // Both banners must show against the seeded values.
        waitFor("both banners") { lab.visibility == View.VISIBLE && pdf.visibility == View.VISIBLE }
        tap(pdf)
        assertEquals(R.id.navigation_lab, main.destination())
        // Back returns to Home, and the looper is idled so the destination has updated before it
        // is read.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_home, main.destination())
        tap(main.findViewById(R.id.dashboard_notification_layout))
        assertEquals(R.id.navigation_lab, main.destination())
    }

    @Test
    fun noBannerOnTheFirstVisitOfThisDevice() {
        val main = openMainSignedIn()
        val provider = koin.get<LabDataProvider>()
        // Waits until the provider holds both orders and reports, then lets a further second pass,
        // so any banner that would appear has had time to.
        waitFor("the orders and reports") { provider.getLabOrders().isNotEmpty() && provider.getPdfResult().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // With nothing stored from an earlier visit, neither banner shows.
        assertEquals(View.GONE, main.findViewById<View>(R.id.dashboard_notification_layout).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.dashboard_pdf_notification_layout).visibility)
    }

    @Test
    fun anOutageOfTheArticlesOpensTheInternalErrorPage() {
        // The articles search path is listed among the server's outages before Home opens.
        synchronized(server.state) { server.state.outages += "/api/v2/documents/search" }
        openMainSignedIn()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor("the error page") { app.peekNextStartedActivity() != null }
        val next = app.nextStartedActivity
        // The started class and the error_screen_key extra are compared as one pair.
        assertEquals(ErrorActivity::class.java.name to ErrorActivity.INTERNAL_ERROR, next.component!!.className to next.getIntExtra("error_screen_key", 0))
    }
}
