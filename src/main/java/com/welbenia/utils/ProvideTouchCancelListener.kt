package com.welbenia.utils

import android.app.AlertDialog

/**
 * Closes the "set up a fingerprint" dialog.
 */
class ProvideTouchCancelListener(dialog: AlertDialog) : ContactCancelListener(dialog)
