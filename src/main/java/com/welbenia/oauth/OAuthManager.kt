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
        return try {
            requestToken(form).use { response ->
                val raw = response.body()?.string()
                val token = if (response.isSuccessful) gson.fromJson(raw, AuthResData::class.java) else null
                if (token != null && !token.access_token.isNullOrEmpty()) {
                    saveToken(token)
                    UserCarrier(username, password, response.code(), token.access_token, null)
                } else {
                    logError(response.code(), raw)
                    UserCarrier(username, password, response.code(), null, parseErrorResponse(raw))
                }
            }
        } catch (e: IOException) {
            Log.e(javaClass.name, "token request failed", e)
            null
        } catch (e: JsonParseException) {
            Log.e(javaClass.name, "token response unreadable", e)
            null
        }
    }

    /**
     * Refresh-token grant with the stored refresh token. Returns the new token, which replaces the
     * stored one, or null when there is no refresh token or the grant fails.
     */
    fun refreshToken(): AuthResData? {
        val refreshToken = loadToken()?.refresh_token
        if (refreshToken.isNullOrEmpty()) return null
        val form = FormBody.Builder()
            .add("grant_type", OAuthConstants.GrandType.REFRESH_TOKEN.type)
            .add("refresh_token", refreshToken)
            .build()
        return try {
            requestToken(form).use { response ->
                val raw = response.body()?.string()
                val token = if (response.isSuccessful) gson.fromJson(raw, AuthResData::class.java) else null
                if (token != null && !token.access_token.isNullOrEmpty()) {
                    // A response may omit refresh_token; the one just used then stays valid.
                    val kept = if (token.refresh_token == null) token.copy(refresh_token = refreshToken) else token
                    saveToken(kept)
                    kept
                } else {
                    logError(response.code(), raw)
                    null
                }
            }
        } catch (e: IOException) {
            Log.e(javaClass.name, "token refresh failed", e)
            null
        } catch (e: JsonParseException) {
            Log.e(javaClass.name, "token response unreadable", e)
            null
        }
    }

    fun isRefreshTokenAvailable(): Boolean = !loadToken()?.refresh_token.isNullOrEmpty()

    /**
     * Adds "Authorization: <token_type> <access_token>" when a token is stored; requests go out
     * unchanged otherwise.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = loadToken() ?: return chain.proceed(chain.request())
        val request = chain.request().newBuilder()
            .header(OAuthConstants.AUTH_HEADER_KEY, "${token.token_type} ${token.access_token}")
            .build()
        return chain.proceed(request)
    }

    private fun requestToken(form: FormBody): Response {
        val request = Request.Builder()
            .url(serverUrl("https://api.labservice.example/oauth/token"))
            .post(form)
            .build()
        return client.newCall(request).execute()
    }

    private fun saveToken(token: AuthResData) {
        prefs.edit().putString(OAuthConstants.TOKEN_PREF_KEY, gson.toJson(token)).apply()
    }

    private fun loadToken(): AuthResData? {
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
        Log.w(javaClass.name, "token endpoint $code: ${error?.error} ${error?.error_description}")
    }
}
