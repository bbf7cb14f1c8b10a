/*
 * An AppCompatTextView that replaces its text with the string found for its flash_key XML
 * attribute; the context-only constructor skips this lookup.
 */
package com.welbenia.flash

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import android.util.AttributeSet

class FlashTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val text = init(this, attrs, R.styleable.FlashTextView,
            R.styleable.FlashTextView_flash_key)
        // A null result means no attributes or no key was read, so the text from XML is kept.
        if (text != null)
            setText(text)
    }

}
