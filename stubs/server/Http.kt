/*
 * Stand-in for the app's servers: the request and reply plumbing shared by every handler (a call
 * as read from the JDK HttpServer, replies, refusals, JSON helpers).
 */
package com.welbenia.standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** Gson without HTML escaping, so bodies read as written. */
val GSON: Gson = GsonBuilder().disableHtmlEscaping().create()

/** One request, read whole when it arrives. */
class Call(exchange: HttpExchange, ownUrl: String) {
    val method: String = exchange.requestMethod.uppercase()
    /** The decoded path; a trailing slash is kept (`api/tc/phr/health/`). */
    val path: String = exchange.requestURI.path ?: "/"
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery)
    private val headers = exchange.requestHeaders
    val body: ByteArray = exchange.requestBody.use { it.readBytes() }
    /** The address the client used to reach this server, for links back to it (article images). */
    val baseUrl: String = headers.getFirst("Host")?.let { "http://$it" } ?: ownUrl
    /** The signed-in account, set by the router from the bearer token. */
    var account: Account? = null
    val user: Account get() = account ?: throw Refused(401, "not signed in")

    fun header(name: String): String? = headers.getFirst(name)

    fun bearer(): String? = header("Authorization")?.trim()
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

    fun text(): String = String(body, Charsets.UTF_8)

    fun json(): JsonElement = GSON.fromJson(text(), JsonElement::class.java)
        ?.takeIf { !it.isJsonNull } ?: throw Refused(400, "a JSON body is required")

    fun obj(): JsonObject = json().let { if (it.isJsonObject) it.asJsonObject else throw Refused(400, "a JSON object is required") }

    fun form(): Map<String, String> = parseForm(text())
}

/** What goes back: a status, a content type and the body bytes (none for an empty reply). */
class Reply(val status: Int, val type: String = JSON_TYPE, val bytes: ByteArray = ByteArray(0))

/** A refusal with its status code; the router turns it into a JSON error reply. */
class Refused(val status: Int, message: String, val body: JsonObject? = null) : Exception(message)

const val JSON_TYPE = "application/json; charset=utf-8"

/** A JSON reply of [body] (an empty reply when null). */
fun ok(body: Any? = null, status: Int = 200): Reply =
    if (body == null) Reply(status) else Reply(status, bytes = GSON.toJson(body).toByteArray())

fun errorReply(status: Int, message: String): Reply = ok(jsonOf("status" to status, "message" to message), status)

/** Refuses with [status] unless [condition] holds. */
inline fun ensure(condition: Boolean, status: Int = 400, message: () -> String) {
    if (!condition) throw Refused(status, message())
}

fun parseForm(text: String?): Map<String, String> =
    text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = if ('=' in it) it.substringBefore('=') to it.substringAfter('=') else it to ""
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) -> add(k, GSON.toJsonTree(v)) }
}

fun JsonObject.str(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

fun JsonObject.obj(name: String): JsonObject = get(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

fun JsonObject.array(name: String): JsonArray = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

fun Iterable<JsonElement>.toJsonArray(): JsonArray = JsonArray().also { a -> forEach { a.add(it) } }

val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")
