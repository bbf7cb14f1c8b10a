package com.welbenia.utils

/**
 * Receives the text a picker or list dialog produced.
 */
interface SetEditText {
    /**
     * Called once per confirmed choice; the cancel listeners here call nothing.
     */
    fun onSetEditText(value: String)
}
