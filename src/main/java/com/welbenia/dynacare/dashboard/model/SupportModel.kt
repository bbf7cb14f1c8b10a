/*
 * Immutable support contact entry whose data class equality compares all four fields.
 */
package com.welbenia.dynacare.dashboard.model

data class SupportModel(
    val description: String,
    val email: String,
    val phoneNumber: String,
    val topicKey: String
)
