package com.welbenia.utils

/**
 * Receives taps on the toolbar search icon.
 */
interface SearchClickListener {
    /**
     * Called once per tap with no argument; any guard against double taps is up to the caller.
     */
    fun onSearchClicked()
}
