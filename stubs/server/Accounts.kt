/*
 * Stand-in for the app's servers: sign-in (OAuth token), the password-reset and expired-password
 * challenges, the user's profile, password, email, security questions and photo, and support
 * messages.
 */
package com.welbenia.standin

import com.google.gson.JsonObject
import java.util.Base64

object Accounts {
    const val RESET = "reset"
    const val EXPIRED = "expired"
    /** Wrong passwords before the account locks. */
    const val MAX_LOGIN_FAILURES = 5
    /** Wrong security answers in one challenge before the account locks. */
    const val MAX_WRONG_ANSWERS = 3
    /** The catalogue entry that lets the user write their own question. */
    const val CUSTOM_QUESTION_KEY = "form.securityquestion.custom"
    private val PROVINCES = setOf("AB", "BC", "MB", "NB", "NL", "NT", "NS", "NU", "ON", "PE", "QC", "SK", "YT")
    private val POSTAL_CODE = Regex("^[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d$")
    private const val FORBIDDEN_IN_ANSWERS = "\\$&'<>^*{}\""

    /** `POST /oauth/token`: the password and refresh-token grants; failures carry the app's login result codes. */
    fun token(c: Call, s: StandInState): Reply {
        val form = c.form()
        return when (form["grant_type"]) {
            "password" -> {
                val a = s.account(form["username"].orEmpty()) ?: return loginError(401, "invalid_grant", "Unknown user")
                if (a.locked) return loginError(404, "account_locked", "Account locked")
                if (!Passwords.matches(form["password"].orEmpty(), a.password)) {
                    val left = MAX_LOGIN_FAILURES - ++a.failedLogins
                    // 400, which the app treats as 407: OkHttp fails a 407 that comes from no proxy
                    if (left > 0) return loginError(400, "invalid_grant", if (left == 1) "1 attempt remaining" else "$left attempts remaining")
                    a.locked = true
                    return loginError(404, "account_locked", "Account locked")
                }
                a.failedLogins = 0
                blocked(a) ?: ok(s.issueTokens(a))
            }
            "refresh_token" -> {
                val a = s.accountForRefreshToken(form["refresh_token"])
                    ?: return loginError(401, "invalid_grant", "Unknown refresh token")
                blocked(a) ?: ok(s.issueTokens(a, form["refresh_token"]))
            }
            else -> loginError(400, "unsupported_grant_type", "grant_type must be password or refresh_token")
        }
    }

    private fun blocked(a: Account): Reply? = when {
        a.locked -> loginError(404, "account_locked", "Account locked")
        a.passwordExpired -> loginError(405, "password_expired", "Password expired")
        a.membershipExpired() -> loginError(409, "membership_expired", "Membership expired")
        else -> null
    }

    /** Both error shapes the app knows (OAuth `ErrorBody` and `ErrorResponse`) in one body. */
    private fun loginError(status: Int, error: String, message: String): Reply = ok(jsonOf("error" to error,
        "error_description" to message, "responseMsg" to message, "bflag" to "false", "ResponseCode" to "$status"), status)

    /** `api/user/resetPassword` (by email) and `api/user/resetExpiredPassword` (by username): asks the first question. */
    fun startChallenge(c: Call, s: StandInState, kind: String): Reply {
        val name = c.obj().str(if (kind == RESET) "email" else "username").trim()
        if (kind == RESET) ensure(EMAIL.matches(name)) { "a valid email is required" }
        val a = s.account(name) ?: throw Refused(404, "no account for $name")
        ensure(!a.locked, 403) { "account locked" }
        if (kind == EXPIRED) ensure(a.passwordExpired, 403) { "the password of this account has not expired" }
        ensure(a.securityQAs.isNotEmpty(), 403) { "no security questions on file" }
        a.challenge = Challenge(kind)
        return ok(question(a.securityQAs[0]))
    }

    /**
     * The `/challenge` calls: a right answer ends the challenge (reset: a link in the outbox;
     * expired: the expiry is cleared so the same password signs in), a wrong one gets 401 with
     * the next question, and the last allowed wrong one locks the account (403).
     */
    fun answerChallenge(c: Call, s: StandInState, kind: String): Reply {
        val body = c.obj()
        val a = s.account(body.str(if (kind == RESET) "email" else "username")) ?: throw Refused(404, "no such account")
        ensure(!a.locked, 403) { "account locked" }
        val challenge = a.challenge?.takeIf { it.kind == kind } ?: throw Refused(400, "no challenge in progress")
        val key = body.str("questionKey")
        val index = challenge.asked.takeIf { a.securityQAs[it].str("questionKey") == key }
            ?: a.securityQAs.indexOfFirst { it.str("questionKey") == key }
        ensure(index >= 0) { "not one of this account's questions" }
        val given = body.str("answerValue").trim()
        if (given.isNotEmpty() && given.equals(a.securityQAs[index].str("answerValue").trim(), ignoreCase = true)) {
            a.challenge = null
            if (kind == RESET) s.sendResetLink(a, c.baseUrl) else a.passwordExpired = false
            return ok()
        }
        if (++challenge.wrongAnswers >= MAX_WRONG_ANSWERS) {
            a.locked = true
            a.challenge = null
            throw Refused(403, "too many wrong answers; account locked")
        }
        challenge.asked = (index + 1) % a.securityQAs.size
        return ok(question(a.securityQAs[challenge.asked]), 401)
    }

    private fun question(qa: JsonObject) = jsonOf("questionKey" to qa.str("questionKey"), "questionValue" to qa.str("questionValue"))

    /** The page the reset link opens: a form for the new password. */
    fun resetPage(c: Call): Reply {
        val token = c.query["token"].orEmpty().filter { it.isLetterOrDigit() }
        return Reply(200, "text/html; charset=utf-8", ("<html><body><form method=\"post\" action=\"/reset-password\">" +
            "<input type=\"hidden\" name=\"token\" value=\"$token\"><input type=\"password\" name=\"password\">" +
            "<button>Set new password</button></form></body></html>").toByteArray())
    }

    fun completeReset(c: Call, s: StandInState): Reply {
        val form = c.form()
        s.completeReset(form["token"].orEmpty(), form["password"].orEmpty())?.let { throw Refused(400, it) }
        return Reply(200, "text/plain; charset=utf-8", "Your password has been changed.".toByteArray())
    }

    /** `POST api/tc/user`: keeps only the editable fields (names, language, gender, address). */
    fun updateProfile(c: Call): Reply {
        val body = c.obj()
        val first = body.str("firstName").trim()
        val last = body.str("lastName").trim()
        ensure(first.isNotEmpty() && last.isNotEmpty()) { "first and last names are required" }
        ensure(body.str("language") in setOf("en", "fr")) { "language must be en or fr" }
        ensure(body.str("gender") in setOf("male", "female")) { "gender must be male or female" }
        val address = body.obj("address")
        val province = address.str("province").trim().uppercase()
        ensure(province in PROVINCES) { "unknown province code '$province'" }
        val postal = address.str("postalCode").trim().uppercase().replace(" ", "")
        ensure(POSTAL_CODE.matches(postal)) { "the postal code must look like K1A 0B1" }
        c.user.user.apply {
            addProperty("firstName", first)
            addProperty("middleName", body.str("middleName").trim())
            addProperty("lastName", last)
            addProperty("language", body.str("language"))
            addProperty("gender", body.str("gender"))
            add("address", jsonOf("streetNumber" to address.str("streetNumber").trim(), "aptNumber" to address.str("aptNumber").trim(),
                "streetName" to address.str("streetName").trim(), "city" to address.str("city").trim(),
                "province" to province, "postalCode" to postal.substring(0, 3) + " " + postal.substring(3)))
        }
        return ok()
    }

    /** `api/tc/user/changePassword`: 400 for a wrong current password or one the policy refuses. */
    fun changePassword(c: Call): Reply {
        val body = c.obj()
        val current = body.str("password")
        val new = body.str("newPassword")
        ensure(Passwords.matches(current, c.user.password)) { "the current password is not correct" }
        Passwords.policyProblem(new)?.let { throw Refused(400, it) }
        ensure(new != current) { "the new password must differ from the current one" }
        c.user.password = Passwords.hash(new)
        c.user.passwordExpired = false
        return ok()
    }

    /** `api/tc/user/changeEmail`: changes the email and the sign-in username, and signs the account out. */
    fun changeEmail(c: Call, s: StandInState): Reply {
        val a = c.user
        val body = c.obj()
        val current = body.str("email").trim()
        val new = body.str("newEmail").trim()
        ensure(current.equals(a.email, true) || current.equals(a.username, true), 403) { "the current email does not match the account" }
        ensure(a.user.str("employeeId").isBlank() && a.user.str("employerId").isBlank(), 403) { "corporate accounts keep their email" }
        ensure(!new.equals(a.email, true)) { "the new email is the current one" }
        ensure(EMAIL.matches(new), 422) { "not a valid email" }
        ensure(s.account(new) == null, 409) { "that email is in use" }
        a.user.addProperty("email", new)
        a.user.addProperty("username", new.lowercase())
        s.revokeTokens(a)
        return ok()
    }

    /** `POST api/tc/user/securityQAs`: two distinct catalogue (or own) questions with plain answers. */
    fun setSecurityQAs(c: Call, s: StandInState): Reply {
        val given = c.json().let { if (it.isJsonArray) it.asJsonArray.objects() else throw Refused(400, "an array is required") }
        ensure(given.size == 2) { "exactly two security questions are required" }
        val catalogue = s.reference.array("securityQuestions").objects().associate { it.str("questionKey") to it.str("questionValue") }
        val stored = given.map { qa ->
            val key = qa.str("questionKey").trim()
            ensure(key in catalogue) { "unknown question '$key'" }
            val text = if (key == CUSTOM_QUESTION_KEY) qa.str("questionValue").trim() else catalogue.getValue(key)
            val answer = qa.str("answerValue").trim()
            ensure(text.isNotEmpty()) { "the question is empty" }
            ensure(answer.isNotEmpty()) { "an answer is required" }
            ensure(answer.none { it in FORBIDDEN_IN_ANSWERS }) { "answers may not contain any of $FORBIDDEN_IN_ANSWERS" }
            jsonOf("questionKey" to key, "questionValue" to text, "answerValue" to answer)
        }
        ensure(stored[0].str("questionValue").lowercase() != stored[1].str("questionValue").lowercase()) { "the two questions must differ" }
        c.user.securityQAs = stored
        return ok()
    }

    /** `api/tc/user/uploadImage`: the multipart part `image` becomes the base64 `picture` of the profile. */
    fun uploadImage(c: Call): Reply {
        val boundary = c.header("Content-Type")?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"', ' ')
        ensure(!boundary.isNullOrEmpty()) { "a multipart/form-data body is required" }
        val image = String(c.body, Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"image\"") }
            ?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
        ensure(image != null && image.isNotEmpty()) { "an image part is required" }
        val jpeg = image!!.size > 3 && image[0] == 0xFF.toByte() && image[1] == 0xD8.toByte() && image[2] == 0xFF.toByte()
        val png = image.size > 8 && image[0] == 0x89.toByte() && String(image, 1, 3, Charsets.ISO_8859_1) == "PNG"
        ensure(jpeg || png) { "the image must be a JPEG or PNG" }
        c.user.user.addProperty("picture", Base64.getEncoder().encodeToString(image))
        return ok()
    }

    /** `POST api/user/support` (signed in or not): valid email, 10-digit phone, a known topic. */
    fun support(c: Call, s: StandInState): Reply {
        val m = c.obj()
        ensure(EMAIL.matches(m.str("email").trim())) { "a valid email is required" }
        ensure(m.str("phoneNumber").count { it.isDigit() } == 10) { "a 10-digit phone number is required" }
        ensure(s.reference.array("supportTopics").objects().any { it.str("key") == m.str("topicKey") }) { "unknown topic" }
        s.supportMessages += jsonOf("topicKey" to m.str("topicKey"), "email" to m.str("email").trim(),
            "phoneNumber" to m.str("phoneNumber"), "description" to m.str("description"), "receivedAt" to Dates.now(),
            "account" to c.account?.email)
        return ok()
    }
}
