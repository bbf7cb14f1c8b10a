package com.welbenia.utils

import android.content.DialogInterface
import android.widget.NumberPicker

/**
 * Hands on the picked metric height in cm.
 */
class MetricHeightOkListener(
    private val listener: SetEditText,
    private val heightPicker: NumberPicker
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // value is sent as is, not through displayedValues, so the picker's range must already be
        // in centimetres.
        listener.onSetEditText(heightPicker.value.toString())
    }
}
