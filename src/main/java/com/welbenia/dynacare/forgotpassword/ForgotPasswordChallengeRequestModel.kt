/*
 * Holds an email together with a security question key and its answer as one immutable value.
 */
package com.welbenia.dynacare.forgotpassword

data class ForgotPasswordChallengeRequestModel(
        val email: String,
        val questionKey: String,
        val answerValue: String
)
