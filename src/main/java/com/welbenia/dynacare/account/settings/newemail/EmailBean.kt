/*
 * Pairs an email with a newEmail value in one immutable object.
 */
package com.welbenia.dynacare.account.settings.newemail

data class EmailBean(
    val email: String,
    val newEmail: String
)
