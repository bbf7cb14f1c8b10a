/*
 * Sends a PDF request body through the injected ApiService, waits for the reply, then reduces that
 * reply to a Boolean with CoroutineUtil.checkResponseCatch500Bool.
 */
package com.welbenia.dynacare.lab.pdf

import com.welbenia.data.ApiService
import com.welbenia.utils.CoroutineUtil
import okhttp3.RequestBody
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class PdfRepo : KoinComponent {

    private val apiService : ApiService by inject()

    suspend fun updatePdfData(body : RequestBody): Boolean {
        val response = apiService.requestPdfUpload(body).await()
        return CoroutineUtil.checkResponseCatch500Bool(response)
    }
}
