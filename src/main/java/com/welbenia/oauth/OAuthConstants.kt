/*
 * Holds shared header and preference key names, a JSON media type and the GrandType enum.
 */
package com.welbenia.oauth

import okhttp3.MediaType

class OAuthConstants {
    companion object {
        const val AUTH_HEADER_KEY = "Authorization"
        const val REFRESH_HEADER_KEY = "Refreshing"
        const val TOKEN_PREF_KEY = "token_pref_key"
        val JSON = MediaType.parse("application/json; charset=utf-8")
    }

    /**
     * Use type for the lowercase string; name gives the uppercase constant.
     */
    enum class GrandType(val type: String) {
        REFRESH_TOKEN("refresh_token"),
        PASSWORD("password")
    }
}
