package com.welbenia.utils

/**
 * Marks a server error (status 500 and above); the exception handlers show the internal error page.
 */
class Http500Exception : Exception()
