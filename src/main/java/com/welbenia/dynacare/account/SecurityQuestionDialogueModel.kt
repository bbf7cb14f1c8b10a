/*
 * Holds a non-null question key and display text, both defaulting to empty.
 */
package com.welbenia.dynacare.account

data class SecurityQuestionDialogueModel(
    val questionKey: String = "",
    val questionValue: String= "",
)
