/*
 * Stand-in for the app's servers: its state (accounts, tokens, what the app posted, the outbox)
 * and the loader of its starting data (standin-data.json), with password hashing and the app's
 * date format.
 */
package com.welbenia.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.File
import java.security.SecureRandom
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** A reset or expired-password challenge in progress: the index of the question asked and the wrong answers so far. */
class Challenge(val kind: String, var asked: Int = 0, var wrongAnswers: Int = 0)

/** A message the server "sent" (the reset link); tests read them from [StandInState.outbox]. */
data class OutboxMessage(val to: String, val subject: String, val link: String, val token: String)

/** One user: the profile the app reads, credentials, lab data and health records. */
class Account(
    /** The profile as `api/tc/user` returns it (UserModel JSON). */
    val user: JsonObject,
    /** Salted PBKDF2 hash, see [Passwords]. */
    var password: String,
    var passwordExpired: Boolean,
    var locked: Boolean,
    val membership: JsonObject,
    val notifications: JsonObject,
    /** Two `{questionKey, questionValue, answerValue}` entries. */
    var securityQAs: List<JsonObject>,
    /** Orders with their panels and tests, as in the data file. */
    val labOrders: List<JsonObject>,
    val pdfReports: MutableList<JsonObject>,
    /** Watched LOINC codes, in the order they were added. */
    val watchlist: MutableSet<String>,
    /** List records by path (`appointments`, ..., `health`). */
    val records: MutableMap<String, MutableList<JsonObject>>,
    /** Single records by path (`socialHistory`, `lifestyleFactors`). */
    val singletons: MutableMap<String, JsonObject>,
) {
    var failedLogins = 0
    var challenge: Challenge? = null
    /** How many times the app asked for this user's ongoing orders to be matched (`gdml/api/tc/lab/onGoingOrderMatching`). */
    var orderMatchings = 0
    val email: String get() = user.str("email")
    val username: String get() = user.str("username")
    /** The uploaded photo, base64 ("" when none). */
    val picture: String get() = user.str("picture")

    fun records(path: String): MutableList<JsonObject> = records.getOrPut(path) { mutableListOf() }

    fun labAllowed(): Boolean = user.get("digiProof")?.asInt in 1..2

    fun membershipExpired(): Boolean =
        Dates.parse(membership.str("expiryDate"))?.let { it < System.currentTimeMillis() } ?: false
}

/** Everything the server knows; handlers run one at a time while holding it. */
class StandInState(
    val accounts: MutableList<Account>,
    /** Reference lists and content of the data file (topics, catalogues, Flash, Prismic). */
    val reference: JsonObject,
    /** Where the article images are served from. */
    val imagesDir: File,
) {
    /** Messages posted to `api/user/support`, oldest first. */
    val supportMessages = mutableListOf<JsonObject>()
    val outbox = mutableListOf<OutboxMessage>()
    /** Paths whose service is down: the server answers them 503, as during an outage. */
    val outages = mutableSetOf<String>()
    private class Token(val account: Account, val expiresAt: Long)
    private val accessTokens = HashMap<String, Token>()
    private val refreshTokens = HashMap<String, Account>()
    private val resetTokens = HashMap<String, Account>()
    private var lastId = 1000

    fun nextId(): String = (++lastId).toString()

    /** The account whose email or username is [name], ignoring case and surrounding blanks. */
    fun account(name: String): Account? = name.trim().takeIf { it.isNotEmpty() }?.let { n ->
        accounts.firstOrNull { it.email.equals(n, true) || it.username.equals(n, true) }
    }

    fun accountForAccessToken(token: String?): Account? =
        token?.let { accessTokens[it] }?.takeIf { it.expiresAt > System.currentTimeMillis() }?.account

    fun accountForRefreshToken(token: String?): Account? = token?.let { refreshTokens[it] }

    /** A new access token for [account]; the refresh token is kept when given, else a new one. */
    fun issueTokens(account: Account, refreshToken: String? = null): JsonObject {
        val access = randomToken()
        accessTokens[access] = Token(account, System.currentTimeMillis() + TOKEN_SECONDS * 1000)
        val refresh = refreshToken ?: randomToken().also { refreshTokens[it] = account }
        return jsonOf("access_token" to access, "id_token" to randomToken(), "expires_in" to TOKEN_SECONDS,
            "token_type" to "Bearer", "refresh_token" to refresh)
    }

    fun revokeTokens(account: Account) {
        accessTokens.values.removeIf { it.account === account }
        refreshTokens.values.removeIf { it === account }
    }

    /** Records a reset link for [account] in the outbox and returns its token. */
    fun sendResetLink(account: Account, baseUrl: String): String {
        val token = randomToken()
        resetTokens[token] = account
        outbox += OutboxMessage(account.email, "Reset your password", "$baseUrl/reset-password?token=$token", token)
        return token
    }

    /**
     * What the reset link leads to: sets [newPassword] (which must meet the policy) for the account
     * of [token], unlocks it and clears its expiry. Returns the policy problem, or null when done.
     */
    fun completeReset(token: String, newPassword: String): String? {
        val account = resetTokens[token] ?: return "unknown or used reset link"
        Passwords.policyProblem(newPassword)?.let { return it }
        resetTokens.remove(token)
        account.password = Passwords.hash(newPassword)
        account.locked = false
        account.failedLogins = 0
        account.passwordExpired = false
        return null
    }

    companion object {
        /**
         * The plain password of every seed account (the data file holds only salted hashes):
         * `Welcome123`. Seed accounts: alex.morgan@example.com (lab access, records),
         * sam.lee@example.com (no lab access), pat.expired@example.com (password expired),
         * chris.lapsed@example.com (membership expired).
         */
        const val TEST_PASSWORD = "Welcome123"
        const val TOKEN_SECONDS = 86400L
        private val random = SecureRandom()

        fun randomToken(): String = ByteArray(24).also { random.nextBytes(it) }
            .joinToString("") { "%02x".format(it) }

        /** A fresh state from [file]; `now±Nd` strings in it become dates N days from now (to the minute). */
        fun load(file: File): StandInState {
            check(file.isFile) { "stand-in data file not found: ${file.absolutePath} (set -D${StandInServer.DATA_PROPERTY}=...)" }
            val now = System.currentTimeMillis() / 60_000 * 60_000
            val data = resolveDates(GSON.fromJson(file.readText(), JsonElement::class.java), now).asJsonObject
            val accounts = data.array("accounts").objects().map { loadAccount(it) }.toMutableList()
            data.remove("accounts")
            return StandInState(accounts, data, File(file.absoluteFile.parentFile, "images"))
        }

        private fun loadAccount(a: JsonObject): Account {
            val orders = a.array("labOrders").objects()
            orders.forEach { order ->
                // Each test carries its requisition; obrIds number the order's tests when the data omits them.
                var obrId = 0
                val panels = order.array("panels").objects()
                panels.forEach { p ->
                    if (!p.has("orderState")) p.add("orderState", order.get("orderState"))
                    if (!p.has("sampleCollectionDate")) p.add("sampleCollectionDate", order.get("sampleCollectionDate"))
                }
                (panels.flatMap { it.array("tests").objects() } + order.array("tests").objects()).forEach { t ->
                    obrId++
                    t.addProperty("requisitionNumber", order.str("requisitionNumber"))
                    if (!t.has("obrId")) t.addProperty("obrId", obrId)
                }
            }
            val records = mutableMapOf<String, MutableList<JsonObject>>()
            val singletons = mutableMapOf<String, JsonObject>()
            a.obj("records").entrySet().forEach { (path, value) ->
                if (value.isJsonArray) records[path] = value.asJsonArray.objects().toMutableList()
                else if (value.isJsonObject) singletons[path] = value.asJsonObject
            }
            val notifications = jsonOf(*listOf("appointments", "changedLabOrders", "membership", "newLabOrders",
                "pharmacy", "receiveDynacareOffersAndInfo", "vaccinations").map { it to false }.toTypedArray())
            a.obj("notifications").entrySet().forEach { (k, v) -> notifications.add(k, v) }
            return Account(
                user = a.obj("user"),
                password = a.str("password"),
                passwordExpired = a.get("passwordExpired")?.asBoolean ?: false,
                locked = a.get("locked")?.asBoolean ?: false,
                membership = a.obj("membership"),
                notifications = notifications,
                securityQAs = a.array("securityQAs").objects(),
                labOrders = orders,
                pdfReports = a.array("pdfReports").objects().toMutableList(),
                watchlist = a.array("watchlist").map { it.asString }.toCollection(LinkedHashSet()),
                records = records,
                singletons = singletons,
            )
        }

        private val RELATIVE = Regex("^now(?:([+-])(\\d+)d)?$")

        private fun resolveDates(e: JsonElement, now: Long): JsonElement = when {
            e.isJsonObject -> e.apply { asJsonObject.entrySet().forEach { it.setValue(resolveDates(it.value, now)) } }
            e.isJsonArray -> e.asJsonArray.map { resolveDates(it, now) }.toJsonArray()
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> RELATIVE.matchEntire(e.asString)?.let { m ->
                val days = (m.groupValues[2].toLongOrNull() ?: 0L) * (if (m.groupValues[1] == "-") -1 else 1)
                JsonPrimitive(Dates.format(now + days * 86_400_000L))
            } ?: e
            else -> e
        }
    }
}

/** Salted PBKDF2-SHA256 hashes, stored as `pbkdf2-sha256$iterations$salt$hash` (base64), and the password policy. */
object Passwords {
    private const val ITERATIONS = 10000
    private val random = SecureRandom()

    fun hash(plain: String, salt: ByteArray = ByteArray(16).also { random.nextBytes(it) }, iterations: Int = ITERATIONS): String {
        val b64 = Base64.getEncoder()
        return "pbkdf2-sha256\$$iterations\$${b64.encodeToString(salt)}\$${b64.encodeToString(derive(plain, salt, iterations))}"
    }

    fun matches(plain: String, stored: String): Boolean {
        val parts = stored.split('$')
        if (parts.size != 4 || parts[0] != "pbkdf2-sha256") return false
        val b64 = Base64.getDecoder()
        return derive(plain, b64.decode(parts[2]), parts[1].toInt()).contentEquals(b64.decode(parts[3]))
    }

    private fun derive(plain: String, salt: ByteArray, iterations: Int): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(plain.toCharArray(), salt, iterations, 256)).encoded

    /** The app's rules: 8+ characters, a digit, a lower- and an upper-case letter, no `<` or `>`. */
    fun policyProblem(pw: String): String? = when {
        pw.length < 8 -> "the password needs at least 8 characters"
        pw.none { it.isDigit() } -> "the password needs a digit"
        pw.none { it.isLowerCase() } -> "the password needs a lower-case letter"
        pw.none { it.isUpperCase() } -> "the password needs an upper-case letter"
        pw.any { it == '<' || it == '>' } -> "the password may not contain < or >"
        else -> null
    }
}

/** The app's date-time format `yyyy-MM-dd'T'HH:mm:ss.SSSZ`, written in UTC (`+0000`). */
object Dates {
    private const val API = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    private val UTC = TimeZone.getTimeZone("UTC")

    fun format(millis: Long): String = SimpleDateFormat(API, Locale.US).apply { timeZone = UTC }.format(Date(millis))

    fun now(): String = format(System.currentTimeMillis())

    fun parse(s: String): Long? = strict(API, s)

    /** A `yyyy-MM-dd` day (UTC): its first millisecond, or its last when [endOfDay]. */
    fun parseDay(s: String, endOfDay: Boolean): Long? =
        strict("yyyy-MM-dd", s)?.let { if (endOfDay) it + 86_399_999L else it }

    /** The app writes some dates with `.SSSZ` left literal (android.text.format.DateFormat); make them real. */
    fun normalise(s: String): String = if (s.endsWith(".SSSZ")) s.removeSuffix(".SSSZ") + ".000+0000" else s

    private fun strict(pattern: String, s: String): Long? {
        val pos = ParsePosition(0)
        val date = SimpleDateFormat(pattern, Locale.US).apply { timeZone = UTC; isLenient = false }.parse(s, pos)
        return if (date != null && pos.index == s.length) date.time else null
    }
}
