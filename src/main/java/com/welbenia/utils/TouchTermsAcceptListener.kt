package com.welbenia.utils

import android.app.AlertDialog

/**
 * "Accept" of the fingerprint terms dialog: reports the acceptance and closes the dialog.
 */
class TouchTermsAcceptListener(listener: TouchIdDialogListener, dialog: AlertDialog) : TouchIdOkListener(listener, dialog)
