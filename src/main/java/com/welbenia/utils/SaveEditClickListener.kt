package com.welbenia.utils

/**
 * Receives taps on the toolbar Save/Edit button.
 */
interface SaveEditClickListener {
    /**
     * One method serves both labels, so the implementer tracks whether it is saving or editing.
     */
    fun onSaveEditClicked()
}
