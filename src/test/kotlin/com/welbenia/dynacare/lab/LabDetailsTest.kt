/*
 * Tests the lab details pager through LabScreens' helpers. openDetails opens one test of an order,
 * page and currentPage give the page shown, and account gives the lab user's record on the server.
 * The tests move between an order's tests, switch the trend chart's period, and toggle the watch
 * checkbox against the server's watchlist. They also check that a failed unwatch leaves another
 * order's checkbox set, and that the food intolerance PDF is downloaded and shared.
 */
package com.welbenia.dynacare.lab

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import com.github.mikephil.charting.charts.CombinedChart
import com.welbenia.dynacare.R
import com.welbenia.utils.ChartEntry
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LabDetailsTest : LabScreens() {

    @Test
    fun detailsPageBetweenTheOrdersTests() {
        openLabs()
        openDetails("A1003", "Glucose")
        assertEquals("Glucose", page().text(R.id.lab_details_name))
        assertEquals("6.4 mmol/L", page().text(R.id.lab_details_value))
        // One step forward from Glucose lands on the food intolerance test.
        pager().currentItem += 1
        waitFor("the next test") { currentPage()?.text(R.id.lab_details_name) == "FOOD INTOLERANCE IgG SCREEN" }
        // Two steps back from there pass Glucose and land on LDL cholesterol, so the pager holds
        // the lipid panel's tests just before Glucose.
        pager().currentItem -= 2
        waitFor("the panel's last test") { currentPage()?.text(R.id.lab_details_name) == "LDL cholesterol" }

        // The first visit shows the swipe hint, which can be turned off.
        waitFor("the swipe hint") { find<View>(R.id.lab_swipe_overlay_screen)!!.visibility == View.VISIBLE }
        tap(find(R.id.swipe_dnt_show_btn)!!)
        assertEquals(View.GONE, find<View>(R.id.lab_swipe_overlay_screen)!!.visibility)
    }

    /** The observation values the trend chart plots, oldest first. */
    private fun chartValues(): List<String> {
        // With no chart data yet the result is an empty list, so the waits below keep polling
        // instead of failing.
        val sets = page().findViewById<CombinedChart>(R.id.trendchart_mpchart).data?.lineData?.dataSets ?: return emptyList()
        // Points without a ChartEntry are skipped, and distinct keeps one value when several
        // datasets share an entry.
        return sets.flatMap { s -> (0 until s.entryCount).mapNotNull { s.getEntryForIndex(it).data as? ChartEntry } }
            .distinct().map { it.original.observationValue ?: "" }
    }

    @Test
    fun trendPeriodFetchesTheTestsHistory() {
        openLabs()
        openDetails("A1003", "Glucose")
        tap(page().findViewById(R.id.lab_details_mode_trend))
        // The first trend period shows only 5.4, and the all period adds the older 5.1 and 6.4,
        // oldest first.
        waitFor("last month's glucose results") { chartValues() == listOf("5.4") }
        tap(page().findViewById(R.id.lab_details_period_all))
        waitFor("all glucose results") { chartValues() == listOf("5.1", "6.4", "5.4") }
        // The y axis rounds its labels to the shown digit: a grid line at 4.7 reads 4.7.
        val axis = page().findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft
        assertEquals("4.7", axis.valueFormatter!!.getFormattedValue(4.7f))
    }

    @Test
    fun watchToggleAddsAndRemovesTheTestOnTheServersWatchlist() {
        openLabs()
        openDetails("A1003", "Glucose")
        val watch = page().findViewById<CheckBox>(R.id.lab_details_watch)
        assertTrue(watch.isChecked)
        tap(watch)
        // The server's watchlist is checked by 2345-7, the code Glucose is watched under.
        waitFor("the test to leave the watchlist") { "2345-7" !in account().watchlist }
        assertFalse(watch.isChecked)
        tap(watch)
        waitFor("the test to be watched again") { "2345-7" in account().watchlist }
        assertTrue(watch.isChecked)
    }

    @Test
    fun anUnwatchTheServerFailsLeavesTheOtherOrdersWatched() {
        mountStorage()
        openLabs()
        openDetails("A1004", "Glucose")
        // A1004's Glucose details are opened and left before A1003's unwatch fails.
        activity.onBackPressed()
        openDetails("A1003", "Glucose")
        // From here on, requests to this watchlist path fail, and the path carries the test's code
        // rather than an order number.
        synchronized(server.state) { server.state.outages += "/api/tc/lab/orders/watchlist/2345-7" }
        tap(page().findViewById(R.id.lab_details_watch))
        // Lets the failing answer arrive before the page is left.
        letAnswersArrive()
        activity.onBackPressed()
        openDetails("A1004", "Glucose")
        // A1004's checkbox must still be checked after the failure.
        assertTrue(page().findViewById<CheckBox>(R.id.lab_details_watch).isChecked)
    }

    @Test
    fun foodIntoleranceReportIsDownloadedAndOfferedForSharing() {
        mountStorage()
        openLabs()
        openDetails("A1003", "FOOD INTOLERANCE IgG SCREEN")
        tap(page().findViewById(R.id.lab_details_fir))
        // The share intent is read right after the tap, and its type and stream name the PDF.
        val share = sharedIntent()
        assertEquals("application/pdf", share.type)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.toString().endsWith("/A1003.pdf"))
        // The file is written to the first external media directory and named after the order
        // number.
        val file = File(activity.externalMediaDirs[0], "A1003.pdf")
        // ISO_8859_1 maps every byte to a character, so the PDF's binary parts cannot break the
        // search for its text.
        assertTrue(file.readText(Charsets.ISO_8859_1).contains("Food intolerance report"))
    }
}
