package com.welbenia.utils

import android.app.AlertDialog

/**
 * Closes the security question list without a choice.
 */
class SecurityQuestCancelListener(dialog: AlertDialog) : ContactCancelListener(dialog)
