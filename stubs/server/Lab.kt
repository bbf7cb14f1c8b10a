/*
 * Stand-in for the app's servers: lab orders, results, the watchlist, result history, PDF
 * reports and the food-intolerance report (PDFs generated here).
 */
package com.welbenia.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object Lab {
    /** Which order counter a test's `resultStatus` adds to. */
    private val COUNTS = mapOf("normal" to "normalTests", "negative" to "normalTests", "low" to "abnormalTests",
        "high" to "abnormalTests", "abnormal" to "abnormalTests", "positive" to "abnormalTests",
        "uninterpreted" to "uninterpretedTests", "growth" to "growthTests", "no_growth" to "noGrowthTests",
        "cancelled" to "cancelledTests", "unavailable" to "unavailableTests", "pending" to "pendingTests",
        "sensitive" to "sensitiveTests", "seedetails" to "seeDetailsTests")

    /** The signed-in account, when its identity is verified for lab results (`digiProof` 1 or 2). */
    private fun labUser(c: Call): Account = c.user.also { ensure(it.labAllowed(), 403) { "lab results need a verified identity" } }

    private fun testsOf(order: JsonObject): List<JsonObject> =
        order.array("panels").objects().flatMap { it.array("tests").objects() } + order.array("tests").objects()

    private fun order(a: Account, requisition: String): JsonObject =
        a.labOrders.firstOrNull { it.str("requisitionNumber") == requisition } ?: throw Refused(404, "no order $requisition")

    private fun shown(a: Account, t: JsonObject): JsonObject = t.deepCopy().apply { addProperty("watched", t.str("loincCode") in a.watchlist) }

    private fun time(o: JsonObject, field: String): Long = Dates.parse(o.str(field)) ?: 0L

    /** `GET api/tc/lab/orders`: newest first, with counters computed from the results. */
    fun orders(c: Call): Reply {
        val a = labUser(c)
        return ok(a.labOrders.sortedByDescending { time(it, "sampleCollectionDate") }.map { order ->
            val summary = JsonObject()
            listOf("requisitionNumber", "sampleCollectionDate", "orderState", "orderedBy").forEach { summary.addProperty(it, order.str(it)) }
            COUNTS.values.distinct().forEach { summary.addProperty(it, 0) }
            testsOf(order).forEach { t -> COUNTS[t.str("resultStatus").lowercase()]?.let { summary.addProperty(it, summary[it].asInt + 1) } }
            summary
        })
    }

    /** `GET api/tc/lab/orders/{id}`: panels and loose tests, `watched` from the watchlist. */
    fun results(c: Call, requisition: String): Reply {
        val a = labUser(c)
        val order = order(a, requisition)
        val panels = order.array("panels").objects().map { p ->
            p.deepCopy().apply { add("tests", p.array("tests").objects().map { shown(a, it) }.toJsonArray()) }
        }
        return ok(jsonOf("requisitionNumber" to requisition, "panels" to panels, "tests" to order.array("tests").objects().map { shown(a, it) }))
    }

    /** `startDate`/`endDate` as `yyyy-MM-dd`; empty means unbounded. */
    private fun range(c: Call): LongRange {
        val start = c.query["startDate"].orEmpty()
        val end = c.query["endDate"].orEmpty()
        val from = if (start.isEmpty()) Long.MIN_VALUE else Dates.parseDay(start, false) ?: throw Refused(400, "startDate must be yyyy-MM-dd")
        val to = if (end.isEmpty()) Long.MAX_VALUE else Dates.parseDay(end, true) ?: throw Refused(400, "endDate must be yyyy-MM-dd")
        ensure(from <= to) { "startDate is after endDate" }
        return from..to
    }

    /** Every result of [loinc] across the orders, in [range], oldest first. */
    private fun resultsOf(a: Account, loinc: String, range: LongRange): JsonArray =
        a.labOrders.flatMap { testsOf(it) }.filter { it.str("loincCode") == loinc && time(it, "observationDate") in range }
            .sortedBy { time(it, "observationDate") }.map { shown(a, it) }.toJsonArray()

    /** `GET api/tc/lab/orders/watchlist`: per watched LOINC (in the order watched) its results, oldest first. */
    fun watchlist(c: Call): Reply {
        val a = labUser(c)
        val range = range(c)
        val tests = JsonObject()
        a.watchlist.forEach { loinc -> resultsOf(a, loinc, range).takeIf { it.size() > 0 }?.let { tests.add(loinc, it) } }
        return ok(jsonOf("startDate" to c.query["startDate"].orEmpty(), "endDate" to c.query["endDate"].orEmpty(), "tests" to tests))
    }

    fun watch(c: Call, loinc: String): Reply {
        val a = labUser(c)
        ensure(a.labOrders.flatMap { testsOf(it) }.any { it.str("loincCode") == loinc }, 404) { "no results for $loinc" }
        a.watchlist += loinc
        return ok()
    }

    fun unwatch(c: Call, loinc: String): Reply {
        labUser(c).watchlist -= loinc
        return ok()
    }

    /** `GET api/tc/lab/orders/history/{loinc}`. */
    fun history(c: Call, loinc: String): Reply {
        val a = labUser(c)
        return ok(jsonOf("startDate" to c.query["startDate"].orEmpty(), "endDate" to c.query["endDate"].orEmpty(),
            "tests" to resultsOf(a, loinc, range(c))))
    }

    fun reports(c: Call): Reply = ok(labUser(c).pdfReports.sortedByDescending { time(it, "reportDate") })

    /** `POST api/tc/lab/pdfReports`: a new report of one of the user's orders that was not cancelled. */
    fun requestReport(c: Call, s: StandInState): Reply {
        val a = labUser(c)
        val body = c.obj()
        val type = body.str("reportType")
        ensure(type == "summary" || type == "full") { "reportType must be summary or full" }
        val order = order(a, body.str("requisitionNumber"))
        ensure(!order.str("orderState").equals("cancelled", true), 409) { "the order was cancelled" }
        val report = jsonOf("id" to s.nextId(), "requisitionNumber" to order.str("requisitionNumber"),
            "reportDate" to Dates.now(), "reportType" to type)
        a.pdfReports.add(0, report)
        return ok(report, 201)
    }

    /** `GET api/tc/lab/pdfReports/{id}`: the report as a PDF (summary: counts and abnormal results; full: every result). */
    fun reportPdf(c: Call, id: String): Reply {
        val a = labUser(c)
        val report = a.pdfReports.firstOrNull { it.str("id") == id } ?: throw Refused(404, "no report $id")
        val order = order(a, report.str("requisitionNumber"))
        val tests = testsOf(order)
        val lines = mutableListOf("Lab report $id (${report.str("reportType")})", "Requisition: ${order.str("requisitionNumber")}",
            "Patient: ${a.user.str("firstName")} ${a.user.str("lastName")}", "Collected: ${order.str("sampleCollectionDate")}",
            "Ordered by: ${order.str("orderedBy")}", "Order state: ${order.str("orderState")}", "")
        val listed = if (report.str("reportType") == "full") tests else {
            tests.groupingBy { it.str("resultStatus") }.eachCount().forEach { (status, n) -> lines += "$status: $n" }
            lines += ""
            tests.filter { COUNTS[it.str("resultStatus").lowercase()] == "abnormalTests" }
        }
        listed.forEach { t ->
            lines += "${t.str("name")}: ${t.str("observationValue")} ${t.str("observationUnit")}  range ${t.str("range")}  ${t.str("resultStatus")}"
        }
        return Reply(200, "application/pdf", Pdf.of(lines))
    }

    /** `GET api/tc/lab/report/firfile`: the food-intolerance report of the test whose `firLink` is `url`. */
    fun firPdf(c: Call): Reply {
        val a = labUser(c)
        val order = order(a, c.query["requisitionNumber"].orEmpty())
        val test = testsOf(order).firstOrNull {
            it.str("firLink").isNotEmpty() && it.str("firLink") == c.query["url"] &&
                it.str("name").equals(c.query["foodIntoleranceLoincName"], ignoreCase = true)
        } ?: throw Refused(404, "no food-intolerance report for that requisition and link")
        return Reply(200, "application/pdf", Pdf.of(listOf("Food intolerance report", "Requisition: ${order.str("requisitionNumber")}",
            "Test: ${test.str("name")}", "Patient: ${a.user.str("firstName")} ${a.user.str("lastName")}",
            "Observed: ${test.str("observationDate")}", "Result: ${test.str("observationValue")}", "Source: ${test.str("firLink")}")))
    }
}

/** A one-page PDF of text lines (Helvetica; characters outside ASCII become `?`). */
object Pdf {
    fun of(lines: List<String>): ByteArray {
        val content = "BT /F1 11 Tf 50 760 Td 15 TL " + lines.joinToString(" T* ") { "(${escape(it)}) Tj" } + " ET"
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private fun escape(s: String): String = s.map { if (it.code in 32..126) it else '?' }.joinToString("")
        .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
}
