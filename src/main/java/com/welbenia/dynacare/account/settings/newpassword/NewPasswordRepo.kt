/*
 * Sends a password change request and turns the HTTP status into a message string, which the
 * presenter matches against "success".
 */
package com.welbenia.dynacare.account.settings.newpassword

import com.welbenia.data.ApiService
import com.welbenia.dynacare.dashboard.model.PasswordBean
import com.welbenia.utils.Utils
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import retrofit2.HttpException

class NewPasswordRepo : KoinComponent {
    private val apiService: ApiService by inject()

    suspend fun changePassword(newPassword: String, currentPwd: String): String {
        // The bean takes the current password first and the new one second, the reverse of this
        // method's parameter order.
        val bean = PasswordBean(currentPwd, newPassword)
        val body = Utils.getRequestBody(bean)
        // Errors raised while awaiting this call happen outside the try block and reach the caller
        // unchanged.
        val response = apiService.changePasswordAsync(body).await()
        try {
            // Any 2xx status yields "success", and 400, 401 and 403 each get their own message.
            // Any other code, such as 500, falls back to "try again later".
            return if (response.isSuccessful) {
                "success"
            } else if (response.code() == 400) {
                "Invalid password not meeting requirements / passwords don't match"
            } else if (response.code() == 401) {
                "Not authenticated / token missing / token expired"
            } else if (response.code() == 403) {
                "Access token does not have the required scopes"
            } else {
                "try again later"
            }
        } catch (e: HttpException) {
            throw e
        } catch (e: Throwable) {
            throw e
        }
    }

}
