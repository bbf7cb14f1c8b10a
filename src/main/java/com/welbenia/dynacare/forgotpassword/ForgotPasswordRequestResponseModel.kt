/*
 * Pairs the response status code with an optional reset model.
 */
package com.welbenia.dynacare.forgotpassword

data class ForgotPasswordRequestResponseModel(
    val code: Int,
    val data: ForgotPasswordResponseModel?
)
