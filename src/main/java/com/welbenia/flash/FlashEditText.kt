package com.welbenia.flash

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * An EditText whose hint is taken from the Flash string resource named by the flash_key attribute
 *
 */
class FlashEditText : AppCompatEditText {
    /**
     * All constructors route through init so the hint is set however the view is inflated or
     * created.
     */
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // The hint is only overwritten when the key resolves to a value; otherwise any XML hint
        // remains.
        init(this, attrs, R.styleable.FlashEditText, R.styleable.FlashEditText_flash_key)?.let { hint = it }
    }

}
