package com.welbenia.oauth

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.welbenia.utils.serverUrl
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Gets and keeps the user's OAuth token. The token endpoint is called synchronously on the
 * caller's thread with a plain client of its own; the last token is kept in [prefs] under
 * [OAuthConstants.TOKEN_PREF_KEY] as the JSON of [AuthResData]. As an [Interceptor] it signs
 * every request of the client it is added to with that token.
 */
class OAuthManager(private val prefs: SharedPreferences) : Interceptor {

    /**
     * A separate client without this interceptor, so token calls never carry the stored token.
     */
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Password grant. The result carries the HTTP status of the token endpoint as responseCode,
     * the access token on success, and the server's error body otherwise; null when the endpoint
     * could not be reached or its answer not read.
     */
    fun getAccessToken(username: String, password: String): UserCarrier? {
        val form = FormBody.Builder()
            .add("grant_type", OAuthConstants.GrandType.PASSWORD.type)
            .add("username", username)
            .add("password", password)
            .build()
        return requestToken(form) { code, raw, token ->
            if (token != null) {
                saveToken(token)
                // The typed credentials ride along for the expired-password flow and the error
                // pages.
                UserCarrier(username, password, code, token.access_token, null)
            } else {
                UserCarrier(username, password, code, null, parseErrorResponse(raw))
            }
        }
    }

    /**
     * Refresh-token grant with the stored refresh token. Returns the new token, which replaces the
     * stored one, or null when there is no refresh token or the grant fails.
     */
    fun refreshToken(): AuthResData? {
        val refreshToken = loadToken()?.refresh_token
        // A missing or empty refresh token returns null without any network call.
        if (refreshToken.isNullOrEmpty()) return null
        val form = FormBody.Builder()
            .add("grant_type", OAuthConstants.GrandType.REFRESH_TOKEN.type)
            .add("refresh_token", refreshToken)
            .build()
        return requestToken(form) { _, _, token ->
            // A response may omit refresh_token; the one just used then stays valid.
            val kept = if (token?.refresh_token == null) token?.copy(refresh_token = refreshToken) else token
            kept?.also { saveToken(it) }
        }
    }

    /**
     * False when no token is stored or its refresh token is null or empty.
     */
    fun isRefreshTokenAvailable(): Boolean = !loadToken()?.refresh_token.isNullOrEmpty()

    /**
     * Adds "Authorization: <token_type> <access_token>" when a token is stored; requests go out
     * unchanged otherwise.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Without a stored token, the request is sent as it is.
        val token = loadToken() ?: return chain.proceed(chain.request())
        // header replaces any Authorization header already on the request.
        val request = chain.request().newBuilder()
            .header(OAuthConstants.AUTH_HEADER_KEY, "${token.token_type} ${token.access_token}")
            .build()
        return chain.proceed(request)
    }

    /**
     * Posts [form] to the token endpoint and hands [onAnswer] the HTTP status, the raw body and the
     * token when the grant succeeded (null otherwise, the error being logged); null when the
     * endpoint could not be reached or its answer not read.
     */
    private fun <T> requestToken(form: FormBody, onAnswer: (code: Int, raw: String?, token: AuthResData?) -> T): T? {
        val request = Request.Builder()
            .url(serverUrl("https://api.labservice.example/oauth/token"))
            .post(form)
            .build()
        return try {
            // use closes the response, and its body, once onAnswer returns.
            client.newCall(request).execute().use { response ->
                val raw = response.body()?.string()
                val token = if (response.isSuccessful) gson.fromJson(raw, AuthResData::class.java) else null
                // A 2xx answer without an access token is handled as a failed grant.
                val granted = token?.takeIf { !it.access_token.isNullOrEmpty() }
                // Logged both for error statuses and for a success without a token.
                if (granted == null) logError(response.code(), raw)
                onAnswer(response.code(), raw, granted)
            }
        } catch (e: IOException) {
            Log.e(javaClass.name, "token request failed", e)
            null
        } catch (e: JsonParseException) {
            Log.e(javaClass.name, "token response unreadable", e)
            null
        }
    }

    private fun saveToken(token: AuthResData) {
        // apply writes to disk in the background, but the new token is read back at once from
        // memory.
        prefs.edit().putString(OAuthConstants.TOKEN_PREF_KEY, gson.toJson(token)).apply()
    }

    private fun loadToken(): AuthResData? {
        // Unreadable JSON counts as no token, so requests then go out unsigned.
        val json = prefs.getString(OAuthConstants.TOKEN_PREF_KEY, null) ?: return null
        return try {
            gson.fromJson(json, AuthResData::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    private fun parseErrorResponse(raw: String?): ErrorResponse? = try {
        gson.fromJson(raw, ErrorResponse::class.java)
    } catch (e: JsonParseException) {
        null
    }

    private fun logError(code: Int, raw: String?) {
        val error = try {
            gson.fromJson(raw, ErrorBody::class.java)
        } catch (e: JsonParseException) {
            null
        }
        // Missing error fields print as "null".
        Log.w(javaClass.name, "token endpoint $code: ${error?.error} ${error?.error_description}")
    }
}
