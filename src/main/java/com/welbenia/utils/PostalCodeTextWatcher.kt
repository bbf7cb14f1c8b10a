package com.welbenia.utils

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * Writes a Canadian postal code as it is typed in the A1A 1A1 form (upper case, a space after the
 * third character) and clears the field's error while the user edits it.
 */
class PostalCodeTextWatcher(private val layout: TextInputLayout) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Any edit removes the error the focus listener set, until focus leaves again.
        layout.error = null
        // Spaces are dropped first, so a space typed anywhere ends up only after the third
        // character. Example: "k1a0b1" becomes "K1A 0B1".
        val compact = s.toString().replace(" ", "").toUpperCase()
        val formatted = if (compact.length > 3) compact.substring(0, 3) + " " + compact.substring(3) else compact
        // The replace calls this watcher again, which then finds the text already formatted.
        if (formatted != s.toString()) {
            s.replace(0, s.length, formatted)
        }
    }
}
