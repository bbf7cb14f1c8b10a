package com.welbenia.utils

import android.app.AlertDialog
import android.view.View

/**
 * Closes the security question list without a choice.
 */
class SecurityQuestCancelListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
