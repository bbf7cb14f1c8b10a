package com.welbenia.dynacare.account.settings.newsequrityquestions

import com.welbenia.data.ApiService
import com.welbenia.dynacare.account.SecurityQuestionDialogueModel
import com.welbenia.dynacare.account.SecurityQuestionModel
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Utils
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.util.ArrayList

class NewSecurityQuestionRepo: KoinComponent {
    private val apiService: ApiService by inject()
    private var questionData: ArrayList<SecurityQuestionModel>? = null
    private var questionListData: ArrayList<SecurityQuestionDialogueModel>? = null

    /**
     * Retrieves list of user`s security question data
     * asynchronously inside a coroutine in a suspend-able function
     * @return nullable list of user`s security question data
     */
    suspend fun fetchQuestionData(): ArrayList<SecurityQuestionModel>? {
        // await suspends until the deferred response completes; exceptions from the call propagate
        // to the caller's coroutine.
        val response = apiService.getSecurityQuestionDataAsync().await()
        val data = CoroutineUtil.checkResponseCatch500(response)
        // A null result leaves the previously cached questionData in place rather than clearing
        // it, so the cache only ever holds the last non-null response.
        if (data != null) {
            questionData = data
        }
        return data
    }

    /**
     * Gives http request on server to update user`s security question
     * and then retrieves success/fail reply from server
     * @param data list of security question data to submit
     * @return true if the request was successful and false otherwise
     */
    suspend fun updateQuestionData(data: ArrayList<SecurityQuestionModel>): Boolean {
        // The list is serialized into the request body before the call; the result reflects only
        // what checkResponseCatch500Bool decides, and questionData is not updated here.
        val body = Utils.getRequestBody(data)
        val response = apiService.putSecurityQuestionDataAsync(body).await()
        return CoroutineUtil.checkResponseCatch500Bool(response)
    }

    /**
     * Retrieves the list of security questions to choose from
     * asynchronously inside a coroutine in a suspend-able function
     * @return nullable list of security questions
     */
    suspend fun fetchQuestionListData(): ArrayList<SecurityQuestionDialogueModel>? {
        val response = apiService.getSecurityQuestionListDataAsync().await()
        val data = CoroutineUtil.checkResponseCatch500(response)
        // Same rule as fetchQuestionData: a failed or empty response keeps the old
        // questionListData instead of overwriting it with null.
        if (data != null) {
            questionListData = data
        }
        return data
    }

}
