package com.welbenia.utils

import android.app.AlertDialog
import android.view.View

/**
 * Closes the contact topic list without a choice.
 */
open class ContactCancelListener(private val dialog: AlertDialog) : View.OnClickListener {

    /**
     * Only closes the dialog and calls no listener, so the field keeps its earlier value.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
