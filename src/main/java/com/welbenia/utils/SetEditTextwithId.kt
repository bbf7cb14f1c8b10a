package com.welbenia.utils

/**
 * Receives a chosen security question, whether the user writes their own, and its key.
 */
interface SetEditTextwithId {
    /**
     * keyValue, not stringValue, identifies the custom entry (see CUSTOM_QUESTION_KEY).
     */
    fun onSetEditTextWithId(stringValue: String, customQuestToShow: Boolean, keyValue: String)
}
