/*
 * Posts the current and new email as a request body and turns the response into a status: HTTP_OK
 * for any success, or the raw code for failures below 500.
 */
package com.welbenia.dynacare.account.settings.newemail

import com.welbenia.data.ApiService
import com.welbenia.utils.Utils
import okhttp3.RequestBody
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import retrofit2.HttpException
import java.net.HttpURLConnection

class NewEmailRepo : KoinComponent {

    private val apiService: ApiService by inject()

    suspend fun changeEmail(email: String, newEmail: String): Int {
        val emailBody = EmailBean(email, newEmail)

        val requestBody: RequestBody = Utils.getRequestBody(emailBody)
        val requestDef = apiService.changeEmailAsync(requestBody)

        // Any successful code, such as 204, is reported as 200.
        return with(requestDef.await()) {
            if (isSuccessful) {
                HttpURLConnection.HTTP_OK
            } else {
                // Server errors are thrown; other failure codes are returned to the caller
                if (code() >= 500) throw HttpException(this)
                code()
            }
        }
    }
}
