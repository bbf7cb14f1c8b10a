/*
 * Wraps a single email string for a forgot-password request.
 */
package com.welbenia.dynacare.forgotpassword

data class ForgotPasswordRequestModel(
    val email : String
)
