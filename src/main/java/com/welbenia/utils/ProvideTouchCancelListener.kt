package com.welbenia.utils

import android.app.AlertDialog
import android.view.View

/**
 * Closes the "set up a fingerprint" dialog.
 */
class ProvideTouchCancelListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
