package com.welbenia.utils

import android.app.AlertDialog
import android.view.View
import android.widget.AdapterView

/**
 * Hands on the security question picked from the list with its key, and whether it is the "write
 * your own question" entry, then closes the dialog.
 */
class SecurityQuestClickListener(
    private var isCustomQuestion: Boolean,
    private val questions: ArrayList<String>,
    private val listener: SetEditTextwithId,
    private val keys: ArrayList<String>,
    private val dialog: AlertDialog
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Decided from the key, not the text, and the constructor value is always overwritten.
        isCustomQuestion = keys[position] == CUSTOM_QUESTION_KEY
        // questions and keys are read at one position, so both must follow the adapter's order.
        listener.onSetEditTextWithId(questions[position], isCustomQuestion, keys[position])
        dialog.dismiss()
    }

    companion object {
        /**
         * Key of the list entry that lets the user write a question of their own.
         */
        const val CUSTOM_QUESTION_KEY = "form.securityquestion.custom"
    }
}
