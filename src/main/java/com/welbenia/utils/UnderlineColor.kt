package com.welbenia.utils

import android.content.res.ColorStateList
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

/**
 * Tints the underline of [editText] with the colour resource [colorRes].
 */
fun setUnderlineColor(editText: EditText, @ColorRes colorRes: Int) {
    // The colour resolves through the field's own context, so its theme applies. ViewCompat also
    // covers older API levels.
    ViewCompat.setBackgroundTintList(
        editText,
        ColorStateList.valueOf(ContextCompat.getColor(editText.context, colorRes))
    )
}
