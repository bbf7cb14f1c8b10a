/*
 * Carries just the username needed to start a password reset.
 */
package com.welbenia.dynacare.forgotpassword

data class ResetPasswordRequestModel(
    val username: String
)
