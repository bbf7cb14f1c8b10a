/*
 * Holds a message, a code and a string flag exposed as Boolean.
 */
package com.welbenia.oauth

data class ErrorResponse(val responseMsg: String,
                         val bflag: String,
                         val ResponseCode: String) {

    /**
     * Exact, case-sensitive match: "true" gives true, while "True" or "1" gives false.
     */
    val B_flag: Boolean
     get() =
        bflag.equals("true")
}
