/*
 * Tests the lab PDF reports reached from the Labs tab: requesting a report from an order card,
 * listing the reports the server holds, sharing one, and what happens when its download fails.
 * Every test starts from LabScreens.openLabs. The two list tests first mount external storage,
 * because the shared file is written under the first external media directory and handed to the
 * share sheet as a stream URI.
 */
package com.welbenia.dynacare.lab

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LabPdfTest : LabScreens() {

    @Test
    fun aPdfRequestCreatesAReportTheServerLists() {
        openLabs()
        // A cancelled order offers no PDF.
        assertEquals(View.INVISIBLE, card("A1001").findViewById<View>(R.id.lab_result_card_pdf).visibility)
        tap(card("A1003").findViewById(R.id.lab_result_card_pdf))
        waitFor("the PDF request screen") { find<View>(R.id.pdfreport_createpdf) != null }
        tap(find(R.id.pdfreport_fullradio)!!)
        tap(find(R.id.pdfreport_createpdf)!!)
        waitFor("the confirmation") { find<View>(R.id.pdfreport_processedlayout)?.visibility == View.VISIBLE }
        // Only the account's first report is checked for the requisition number and report type
        // the request screen sent.
        val report = account().pdfReports.first()
        assertEquals(listOf("A1003", "full"), listOf(report.get("requisitionNumber").asString, report.get("reportType").asString))
        // The count is two: the single report the list tests show, plus the one just requested.
        assertEquals(2, account().pdfReports.size)
    }

    @Test
    fun aReportInTheListDownloadsAndIsOfferedForSharing() {
        mountStorage()
        openLabs()
        cards()
        tapToolbarNav()
        // The item count is polled because the list fills from the server after the toolbar tap.
        waitFor("the PDF list") { (find<RecyclerView>(R.id.pdf_list_rv)?.adapter?.itemCount ?: 0) > 0 }
        val row = rows(find(R.id.pdf_list_rv)!!).single()
        assertEquals("A1003", row.text(R.id.vh_pdf_order_id))
        tap(row.findViewById(R.id.vh_pdf_share))
        val share = sharedIntent()
        assertEquals("application/pdf", share.type)
        // The stream URI names report 501, and the file is read as ISO_8859_1 so that each byte
        // maps to one char and the PDF's plain text can be searched.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.toString().endsWith("/501.pdf"))
        assertTrue(File(activity.externalMediaDirs[0], "501.pdf").readText(Charsets.ISO_8859_1).contains("Lab report 501"))
    }

    @Test
    fun aReportTheServerFailsToSendIsNotShared() {
        mountStorage()
        openLabs()
        cards()
        tapToolbarNav()
        waitFor("the PDF list") { (find<RecyclerView>(R.id.pdf_list_rv)?.adapter?.itemCount ?: 0) > 0 }
        // The state is locked while it is changed because the server may read it from another
        // thread. Adding the report's path to outages makes that one request fail.
        synchronized(server.state) { server.state.outages += "/api/tc/lab/pdfReports/501" }
        tap(rows(find(R.id.pdf_list_rv)!!).single().findViewById(R.id.vh_pdf_share))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peek leaves the intent queued, so the next line can still consume and check it.
        waitFor("the error page") { app.peekNextStartedActivity() != null }
        assertEquals(ErrorActivity::class.java.name, app.nextStartedActivity.component?.className)
        // A failed download must leave no file in the shared folder.
        assertFalse(File(activity.externalMediaDirs[0], "501.pdf").exists())
    }
}
