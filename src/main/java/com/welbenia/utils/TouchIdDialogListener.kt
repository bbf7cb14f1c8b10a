package com.welbenia.utils

/**
 * Answers of the fingerprint dialogs.
 */
interface TouchIdDialogListener {
    /**
     * Called on a tap while the dialog still shows; it is dismissed right after.
     */
    fun onOkClicked()
    fun onNoClicked()
}
