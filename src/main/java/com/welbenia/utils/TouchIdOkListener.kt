package com.welbenia.utils

import android.app.AlertDialog
import android.view.View

/**
 * "OK" of the enable-fingerprint dialog: reports the consent and closes the dialog.
 */
open class TouchIdOkListener(
    private val listener: TouchIdDialogListener,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The consent is reported before the dialog is dismissed. The terms Accept subclass keeps
        // this order.
        listener.onOkClicked()
        dialog.dismiss()
    }
}
