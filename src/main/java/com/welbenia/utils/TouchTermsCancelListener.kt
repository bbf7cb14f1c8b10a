package com.welbenia.utils

import android.app.AlertDialog

/**
 * "Cancel" of the fingerprint terms dialog: reports the refusal and closes the dialog.
 */
class TouchTermsCancelListener(listener: TouchIdDialogListener, dialog: AlertDialog) : TouchIdDontAllowListener(listener, dialog)
