package com.welbenia.utils

import android.content.DialogInterface
import android.widget.NumberPicker

/**
 * Hands on the picked imperial height as 5'2" text: the feet value and the displayed inches.
 */
class ImperialHeightOkListener(
    private val listener: SetEditText,
    private val feetPicker: NumberPicker,
    private val inchesPicker: NumberPicker
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The inches picker shows displayedValues, so value is an index into them, not the inches
        // count.
        val inches = inchesPicker.displayedValues[inchesPicker.value]
        listener.onSetEditText("${feetPicker.value}'$inches\"")
    }
}
