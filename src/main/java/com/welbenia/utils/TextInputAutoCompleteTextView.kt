/*
 * Fills in the keyboard's hint when the input connection is created, by climbing the view tree to
 * the nearest TextInputLayout and copying its hint into the EditorInfo.
 */
package com.welbenia.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

/**
 * An AutoCompleteTextView to put inside a TextInputLayout: it gives the keyboard the layout's hint,
 * which the layout takes away from its child.
 */
class TextInputAutoCompleteTextView : AppCompatAutoCompleteTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        // A hint that is already set is kept, and nothing is filled in when the superclass gives
        // no connection.
        if (connection != null && outAttrs.hintText == null) {
            // The climb starts at the direct parent, so a layout several levels up is still found,
            // and the nearest one wins.
            var ancestor = parent as? View
            while (ancestor != null) {
                if (ancestor is TextInputLayout) {
                    outAttrs.hintText = ancestor.hint
                    break
                }
                // A parent that is not a View, such as the view root, ends the climb with no hint
                // set.
                ancestor = ancestor.parent as? View
            }
        }
        return connection
    }
}
