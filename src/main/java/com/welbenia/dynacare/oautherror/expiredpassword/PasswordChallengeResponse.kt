/*
 * Pairs a response status code with its optional raw error body.
 */
package com.welbenia.dynacare.oautherror.expiredpassword

data class PasswordChallengeResponse(val code: Int, val errorBody: String?)
