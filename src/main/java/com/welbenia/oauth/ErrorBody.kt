/*
 * Holds non-null error and error_description strings.
 */
package com.welbenia.oauth

data class ErrorBody(val error_description: String,
                     val error: String)
