/*
 * Membership status, dates kept as strings, and a renewal flag; every field is nullable with a
 * default.
 */
package com.welbenia.dynacare.account

data class Membership(
    val accountStatus: String? = "",
    val membershipStatus: String? = "",
    val effectiveDate: String? = "",
    val expiryDate: String? = "",
    val autoRenew: Boolean? = false
)
