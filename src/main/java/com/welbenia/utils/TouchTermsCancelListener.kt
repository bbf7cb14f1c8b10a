package com.welbenia.utils

import android.app.AlertDialog
import android.view.View

/**
 * "Cancel" of the fingerprint terms dialog: reports the refusal and closes the dialog.
 */
class TouchTermsCancelListener(
    private val listener: TouchIdDialogListener,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener.onNoClicked()
        dialog.dismiss()
    }
}
