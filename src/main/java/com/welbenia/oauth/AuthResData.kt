/*
 * Holds a token result; only refresh_token may be null.
 */
package com.welbenia.oauth

data class AuthResData(val access_token: String,
                       val id_token: String,
                       val expires_in: Long,
                       val token_type: String,
                       val refresh_token: String?){
}
