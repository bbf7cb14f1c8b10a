/*
 * A TextInputLayout whose hint can come from its flash_key XML attribute, resolved through the
 * package-level init whenever attributes are passed in.
 */
package com.welbenia.flash

import android.content.Context
import com.google.android.material.textfield.TextInputLayout
import android.util.AttributeSet

class FlashTextInputLayout : TextInputLayout {

    /**
     * Without attributes, no key lookup runs.
     */
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Four arguments select the package-level init, not this private one.
        val keyHint = init(this, attrs, R.styleable.FlashTextInputLayout,
            R.styleable.FlashTextInputLayout_flash_key)

        // On null, the hint from XML stays.
        if (keyHint != null)
            hint = keyHint
    }


}
