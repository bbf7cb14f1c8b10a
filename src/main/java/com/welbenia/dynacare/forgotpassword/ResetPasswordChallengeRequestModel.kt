/*
 * Holds the username, question key and answer sent for a reset challenge.
 */
package com.welbenia.dynacare.forgotpassword

data class ResetPasswordChallengeRequestModel(
    val username: String,
    val questionKey: String,
    val answerValue: String
)
