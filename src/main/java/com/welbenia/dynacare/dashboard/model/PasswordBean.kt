/*
 * Pairs the current password with a new one in one immutable value.
 */
package com.welbenia.dynacare.dashboard.model

data class PasswordBean(
    val password: String,
    val newPassword: String,
)
