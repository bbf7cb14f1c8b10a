/*
 * Sends password-reset and challenge-answer bodies through the injected NonAuthService and turns
 * each awaited response into a model. Reset calls hand the response to
 * CoroutineUtil.checkResponseCatch500. Challenge calls pair the status code with the error body
 * text, or with null when CoroutineUtil.checkResponseCatch500Bool returns true.
 */
package com.welbenia.dynacare.forgotpassword

import com.welbenia.data.NonAuthService
import com.welbenia.dynacare.oautherror.expiredpassword.PasswordChallengeResponse
import com.welbenia.utils.CoroutineUtil
import okhttp3.RequestBody
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class ForgotPasswordRepository: KoinComponent {

    /**
     * Koin resolves this lazily on first use, so NonAuthService must be registered before any
     * method here runs.
     */
    private val nonAuthService: NonAuthService by inject()

    suspend fun requestReset(data: RequestBody): ForgotPasswordRequestResponseModel {
        val response = nonAuthService.postResetPassword(data).await()
        // The status code is kept beside the nullable parsed model, so callers can branch on the
        // code.
        return ForgotPasswordRequestResponseModel(response.code(), CoroutineUtil.checkResponseCatch500<ForgotPasswordResponseModel>(response))
    }

    suspend fun validateAnswer(data: RequestBody): PasswordChallengeResponse {
        val response = nonAuthService.postChanllengePassword(data).await()
        val errorMessage = if (CoroutineUtil.checkResponseCatch500Bool(response)) {
            null
        } else {
            // OkHttp's string() consumes the error body, so this text can be read only once.
            response.errorBody()?.string()
        }
        return PasswordChallengeResponse(response.code(), errorMessage)
    }

    suspend fun requestExpiredReset(data: RequestBody): ForgotPasswordResponseModel? {

        val response = nonAuthService.postResetExpiredPassword(data).await()
        // Unlike requestReset, only the checked model is returned, so the caller never sees the
        // status code.
        return CoroutineUtil.checkResponseCatch500<ForgotPasswordResponseModel>(response)
    }

    suspend fun validateExpiredAnswer(data: RequestBody): PasswordChallengeResponse {

        val response = nonAuthService.postChanllengeExpiredPassword(data).await()
        val errorMessage = if (CoroutineUtil.checkResponseCatch500Bool(response)) {
            null
        } else {
            response.errorBody()?.string()
        }
        return PasswordChallengeResponse(response.code(), errorMessage)
    }
}
