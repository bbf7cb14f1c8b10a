package com.welbenia.utils

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText

/**
 * Checks the postal code when the field loses focus: a filled-in code that is not valid shows an
 * error on the layout.
 */
class PostalCodeFocusListener(
    private val edit: FlashEditText,
    private val layout: TextInputLayout
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Checked only when focus leaves, so errors do not appear while the code is still being
        // typed.
        if (hasFocus) return
        val code = edit.text.toString().trim()
        // An empty field counts as no error here.
        if (code.isNotEmpty() && !Utils.isPostalValid(code)) {
            val context = edit.context
            // FlashClient is looked up by the resource text; when it gives null, the resource text
            // itself is shown.
            layout.error = FlashClient.getString(context.getString(R.string.postal_code_not_valid))
                ?: context.getString(R.string.postal_code_not_valid)
        } else {
            layout.error = null
        }
    }
}
