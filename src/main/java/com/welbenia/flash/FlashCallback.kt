package com.welbenia.flash

/**
 * Told when the Flash strings are ready (fresh or from an expired cache) or could not be loaded.
 */
interface FlashCallback {
    /**
     * Gets the exception that stopped the strings from loading.
     */
    fun onFailed(e: Exception)
    fun onDataReady()
    fun onStaleDataReady()
}
