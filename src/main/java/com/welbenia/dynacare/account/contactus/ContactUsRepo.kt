/*
 * Wraps the two contact-us endpoints of ApiService as suspend calls. Each one awaits the deferred
 * response and hands it to CoroutineUtil for checking.
 */
package com.welbenia.dynacare.account.contactus

import com.welbenia.data.ApiService
import com.welbenia.dynacare.dashboard.model.SupportModel
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Utils
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class ContactUsRepo : KoinComponent {

    private val apiService by inject<ApiService>()

    /**
     * Returns only the Boolean from CoroutineUtil's check, and the response body itself is not
     * used.
     */
    suspend fun submitMsg(data: SupportModel): Boolean {
        val body = Utils.getRequestBody(data)
        val response = apiService.contactAsync(body).await()
        return CoroutineUtil.checkResponseCatch500Bool(response)
    }

    suspend fun getTopics(): ArrayList<TopicsBean>? {
        val response = apiService.getTopicsAsync().await()
        return CoroutineUtil.checkResponseCatch500(response)
    }
}
