/*
 * Fetches the practitioner list from the API service by awaiting its deferred response and passing
 * it through CoroutineUtil.checkResponseCatch500.
 */
package com.welbenia.dynacare.lab.search

import com.welbenia.data.ApiService
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.utils.CoroutineUtil

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SearchRepo : KoinComponent {

    private var practitionerList: ArrayList<Practitioner>? = null
    private val apiService: ApiService by inject()

    suspend fun fetchPractitioners(): ArrayList<Practitioner>? {
        val response = apiService.getPractitionerListAsync().await()
        val result = CoroutineUtil.checkResponseCatch500(response)
        // A null result is still returned but never replaces the last stored list.
        if (result != null) {
            practitionerList = result
        }
        return result
    }

}
