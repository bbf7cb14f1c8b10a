/*
 * Stand-in for the app's servers: one small HTTP server on this machine that answers every path
 * the app calls on any of its hosts (OAuth token, main API, password reset, support, Flash UI
 * strings, Prismic articles and their images, PDF downloads). Tests start it in their own JVM;
 * `main` runs it alone.
 */
package com.welbenia.standin

import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The stand-in server on 127.0.0.1. [url] is the value for the app's `welbenia.server` setting;
 * [state] is what it knows and stored, for assertions.
 */
class StandInServer private constructor(private val dataFile: File, port: Int) {

    /** What the server knows and stored; [reset] starts it again from the data file. */
    var state: StandInState = StandInState.load(dataFile)
        private set

    private class Route(val method: String, pattern: String, val open: Boolean, val handle: (Call, List<String>) -> Reply) {
        val regex = Regex("^" + pattern.replace("{?}", "([^/]*)").replace("{}", "([^/]+)") + "$")
    }

    private val s get() = state

    /** First route whose path and method match wins; `open` routes need no bearer token. */
    private val routes = listOf(
        Route("POST", "/oauth/token", true) { c, _ -> Accounts.token(c, s) },
        Route("POST", "/api/user/resetPassword", true) { c, _ -> Accounts.startChallenge(c, s, Accounts.RESET) },
        Route("POST", "/api/user/resetPassword/challenge", true) { c, _ -> Accounts.answerChallenge(c, s, Accounts.RESET) },
        Route("POST", "/api/user/resetExpiredPassword", true) { c, _ -> Accounts.startChallenge(c, s, Accounts.EXPIRED) },
        Route("POST", "/api/user/resetExpiredPassword/challenge", true) { c, _ -> Accounts.answerChallenge(c, s, Accounts.EXPIRED) },
        Route("GET", "/reset-password", true) { c, _ -> Accounts.resetPage(c) },
        Route("POST", "/reset-password", true) { c, _ -> Accounts.completeReset(c, s) },
        Route("GET", "/api/user/support/topics", true) { _, _ -> ok(s.reference.array("supportTopics")) },
        Route("POST", "/api/user/support", true) { c, _ -> Accounts.support(c, s) },
        Route("GET", "/api/tc/user", false) { c, _ -> ok(c.user.user) },
        Route("POST", "/api/tc/user", false) { c, _ -> Accounts.updateProfile(c) },
        Route("GET", "/api/tc/membership", false) { c, _ -> ok(c.user.membership) },
        Route("GET", "/api/tc/notifications", false) { c, _ -> ok(c.user.notifications) },
        Route("POST", "/api/tc/user/changePassword", false) { c, _ -> Accounts.changePassword(c) },
        Route("POST", "/api/tc/user/changeEmail", false) { c, _ -> Accounts.changeEmail(c, s) },
        Route("GET", "/api/tc/user/securityQAs", false) { c, _ -> ok(c.user.securityQAs) },
        Route("POST", "/api/tc/user/securityQAs", false) { c, _ -> Accounts.setSecurityQAs(c, s) },
        Route("GET", "/api/tc/user/securityQAs/questions", false) { _, _ -> ok(s.reference.array("securityQuestions")) },
        Route("POST", "/api/tc/user/uploadImage", false) { c, _ -> Accounts.uploadImage(c) },
        Route("GET", "/gdml/api/tc/lab/onGoingOrderMatching", false) { c, _ -> c.user.orderMatchings++; ok() },
        Route("GET", "/api/tc/lab/orders", false) { c, _ -> Lab.orders(c) },
        Route("GET", "/api/tc/lab/orders/watchlist", false) { c, _ -> Lab.watchlist(c) },
        Route("POST", "/api/tc/lab/orders/watchlist/{}", false) { c, a -> Lab.watch(c, a[0]) },
        Route("DELETE", "/api/tc/lab/orders/watchlist/{}", false) { c, a -> Lab.unwatch(c, a[0]) },
        Route("GET", "/api/tc/lab/orders/history/{}", false) { c, a -> Lab.history(c, a[0]) },
        Route("GET", "/api/tc/lab/orders/{}", false) { c, a -> Lab.results(c, a[0]) },
        Route("GET", "/api/tc/lab/pdfReports", false) { c, _ -> Lab.reports(c) },
        Route("POST", "/api/tc/lab/pdfReports", false) { c, _ -> Lab.requestReport(c, s) },
        Route("GET", "/api/tc/lab/pdfReports/{}", false) { c, a -> Lab.reportPdf(c, a[0]) },
        Route("GET", "/api/tc/lab/report/firfile", false) { c, _ -> Lab.firPdf(c) },
        Route("GET", "/api/tc/phr/dashboard", false) { c, _ -> Phr.dashboard(c, s) },
        Route("GET", "/api/tc/phr/health", false) { c, _ -> Phr.health(c) },
        Route("POST", "/api/tc/phr/health", false) { c, _ -> Phr.save(c, s, "health", null) },
        Route("GET", "/api/tc/phr/medicalHistories/conditions", false) { _, _ -> ok(s.reference.array("medicalConditions")) },
        Route("GET", "/api/tc/phr/allergies/conditions", false) { _, _ -> ok(s.reference.array("allergyReactionTypes")) },
        Route("GET", "/api/tc/phr/vaccines/drug", false) { c, _ -> Phr.vaccineNames(c, s) },
        Route("GET", "/api/tc/phr/vaccines/purpose", false) { c, _ -> Phr.vaccinePurposes(c, s) },
        Route("GET", "/api/tc/phr/selfReportedTests/types", false) { c, _ -> Phr.testTypes(c, s) },
        Route("GET", "/api/tc/phr/medications/DIN", false) { c, _ -> Phr.dins(c, s) },
        Route("GET", "/api/tc/phr/practitioners", false) { c, _ -> Phr.practitioners(c, s) },
        Route("POST", "/api/tc/phr/{}", false) { c, a -> Phr.save(c, s, a[0], null) },
        Route("PUT", "/api/tc/phr/{}", false) { c, a -> Phr.save(c, s, a[0], null) },
        Route("DELETE", "/api/tc/phr/{}", false) { c, a -> Phr.delete(c, a[0], null) },
        Route("POST", "/api/tc/phr/{}/{?}", false) { c, a -> Phr.save(c, s, a[0], a[1]) },
        Route("PUT", "/api/tc/phr/{}/{?}", false) { c, a -> Phr.save(c, s, a[0], a[1]) },
        Route("DELETE", "/api/tc/phr/{}/{}", false) { c, a -> Phr.delete(c, a[0], a[1]) },
        Route("GET", "/api/resources", true) { c, _ -> Content.flash(c, s) },
        Route("GET", "/api/v2", true) { _, _ -> Content.prismicApi(s) },
        Route("GET", "/api/v2/documents/search", true) { c, _ -> Content.prismicSearch(c, s) },
        Route("GET", "/images/{}", true) { _, a -> Content.image(s, a[0]) },
    )

    private val executor: ExecutorService = Executors.newFixedThreadPool(4) { r -> Thread(r, "standin-server").apply { isDaemon = true } }

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
        executor = this@StandInServer.executor
        start()
    }

    /** Base address, e.g. `http://127.0.0.1:40123`. */
    val url: String = "http://127.0.0.1:${server.address.port}"

    fun reset() {
        state = StandInState.load(dataFile)
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val call = Call(exchange, url)
            synchronized(state) { route(call) }
        } catch (e: Exception) {
            e.printStackTrace()
            errorReply(500, "stand-in failure: $e")
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        if (reply.bytes.isNotEmpty()) exchange.responseBody.use { it.write(reply.bytes) }
        exchange.close()
    }

    private fun route(c: Call): Reply {
        val matching = routes.mapNotNull { r -> r.regex.matchEntire(c.path)?.let { r to it.groupValues.drop(1) } }
        if (matching.isEmpty()) return errorReply(404, "no such path: ${c.path}")
        if (c.path in state.outages) return errorReply(503, "service unavailable: ${c.path}")
        val (route, args) = matching.firstOrNull { it.first.method == c.method }
            ?: return errorReply(405, "${c.method} is not served on ${c.path}")
        c.account = state.accountForAccessToken(c.bearer())
        if (!route.open && c.account == null) return errorReply(401, "a valid bearer token is required")
        return try {
            route.handle(c, args)
        } catch (e: Refused) {
            e.body?.let { ok(it, e.status) } ?: errorReply(e.status, e.message ?: "refused")
        } catch (e: JsonParseException) {
            errorReply(400, "malformed JSON: ${e.message}")
        } catch (e: IllegalStateException) {
            errorReply(400, "malformed request: ${e.message}")
        } catch (e: UnsupportedOperationException) {
            errorReply(400, "malformed request: ${e.message}")
        } catch (e: NumberFormatException) {
            errorReply(400, "malformed request: ${e.message}")
        }
    }

    companion object {
        /** System property naming the data file; default `stubs/server/standin-data.json` under the working directory. */
        const val DATA_PROPERTY = "welbenia.standin.data"

        fun dataFile(): File = File(System.getProperty(DATA_PROPERTY) ?: "stubs/server/standin-data.json")

        /** Starts on [port] (0: a free one) with a fresh state from [dataFile]. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dataFile: File = dataFile()): StandInServer = StandInServer(dataFile, port)

        /** Runs the server alone: `StandInServer [port]`; prints its URL and serves until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 0)
            println(server.url)
            Thread.currentThread().join()
        }
    }
}
