package com.welbenia.utils

import android.app.AlertDialog
import android.view.View

/**
 * "Accept" of the fingerprint terms dialog: reports the acceptance and closes the dialog.
 */
class TouchTermsAcceptListener(
    private val listener: TouchIdDialogListener,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener.onOkClicked()
        dialog.dismiss()
    }
}
