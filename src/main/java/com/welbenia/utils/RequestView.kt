package com.welbenia.utils

/**
 * A view that sends one request and shows its outcome.
 */
interface RequestView {
    fun onRequestSuccess()
    fun onRequestFailed(e: Exception)
    /**
     * Takes no exception, so the view cannot show details of the error.
     */
    fun showInternalError()
}
