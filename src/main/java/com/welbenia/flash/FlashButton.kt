package com.welbenia.flash

import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import android.util.AttributeSet

/**
 * A Button whose text is taken from the Flash string resource named by the flash_key attribute.
 */
class FlashButton : AppCompatButton {

    /**
     * Without attributes there is no flash_key, so the text stays as set in code.
     */
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Both XML constructors share the flash_key lookup.
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Null keeps whatever text the XML or super constructor already set.
        init(this, attrs, R.styleable.FlashButton, R.styleable.FlashButton_flash_key)?.let { text = it }
    }
}
