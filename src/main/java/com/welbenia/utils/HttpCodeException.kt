package com.welbenia.utils

/**
 * Carries an HTTP status code below 500 that a request answered with.
 */
class HttpCodeException(val code: Int) : Exception("HTTP $code")
