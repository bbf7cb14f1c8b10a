package com.welbenia.utils

import android.app.AlertDialog
import android.view.View

/**
 * "Don't allow" of the enable-fingerprint dialog: reports the refusal and closes the dialog.
 */
open class TouchIdDontAllowListener(
    private val listener: TouchIdDialogListener,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The refusal is reported first, while the dialog is still showing, then the dialog
        // closes.
        listener.onNoClicked()
        dialog.dismiss()
    }
}
