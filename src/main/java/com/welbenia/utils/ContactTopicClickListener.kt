package com.welbenia.utils

import android.app.AlertDialog
import android.view.View
import android.widget.AdapterView

/**
 * Hands on the contact topic picked from the list and closes the dialog.
 */
class ContactTopicClickListener(
    private val listener: SetEditText,
    private val list: List<String>,
    private val dialog: AlertDialog
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes list directly, so list must hold the entries the dialog's adapter
        // shows, in the same order.
        listener.onSetEditText(list[position])
        dialog.dismiss()
    }
}
