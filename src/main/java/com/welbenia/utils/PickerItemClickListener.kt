package com.welbenia.utils

import android.content.DialogInterface

/**
 * Hands on the item picked in a list dialog.
 */
class PickerItemClickListener(
    private val listener: SetEditText,
    private val items: Array<String>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which indexes items, so items must match the list the dialog shows.
        listener.onSetEditText(items[which])
    }
}
