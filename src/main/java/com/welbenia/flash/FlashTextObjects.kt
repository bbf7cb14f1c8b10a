package com.welbenia.flash

import android.util.AttributeSet
import android.view.View

// Reads the flash key attribute of the view and resolves it to its string, if present.
internal fun init(view: View, attrs: AttributeSet?, styleableAttrs: IntArray,
                 flashKeyAttr: Int): String? {
    attrs?.let {
        val styledAttributes = view.context
            .theme.obtainStyledAttributes(it, styleableAttrs, 0, 0)
        // The finally recycles the typed array even when the inner return exits early.
        try {
            styledAttributes.getString(flashKeyAttr)?.let {
                // Returns straight out of init; with no key attribute, control falls through to
                // null.
                return FlashClient.getString(it)
            }
        } finally {
            styledAttributes.recycle()
        }
    }
    return null
}
