/*
 * Declares the password reset calls, with a challenge post and a reset post for both the expired
 * and the regular flows. Each takes a caller-built body, and only the two reset posts parse a
 * ForgotPasswordResponseModel from the response.
 */
package com.welbenia.data

import com.welbenia.dynacare.forgotpassword.ForgotPasswordResponseModel

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface NonAuthService {

    /**
     * Only the status code reports the result here.
     */
    @POST("api/user/resetExpiredPassword/challenge")
    fun postChanllengeExpiredPassword(@Body data: RequestBody): Deferred<Response<Void>>

    @POST("api/user/resetPassword/challenge")
    fun postChanllengePassword(@Body data: RequestBody): Deferred<Response<Void>>

    @POST("api/user/resetExpiredPassword")
    fun postResetExpiredPassword(@Body data: RequestBody): Deferred<Response<ForgotPasswordResponseModel>>

    @POST("api/user/resetPassword")
    fun postResetPassword(@Body data: RequestBody): Deferred<Response<ForgotPasswordResponseModel>>
}
