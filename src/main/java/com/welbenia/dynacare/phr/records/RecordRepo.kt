/*
 * Exposes the app's record and lookup endpoints as suspend functions that callers run from
 * coroutines. Each method awaits a deferred ApiService call and hands the response to a
 * CoroutineUtil helper. Create, update and delete calls come back as a Boolean, and searches come
 * back as a nullable list.
 */
package com.welbenia.dynacare.phr.records

import com.welbenia.data.ApiService
import com.welbenia.dynacare.phr.DINItem
import com.welbenia.dynacare.phr.SelfReportedTestType
import com.welbenia.utils.CoroutineUtil
import okhttp3.RequestBody
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class RecordRepo : KoinComponent {

    /**
     * Koin resolves this lazily on first use, so a module providing ApiService must be loaded
     * before any method here runs.
     */
    private val apiService: ApiService by inject()

    suspend fun postRecord(path : String, data: RequestBody) : Boolean{
        return CoroutineUtil.checkResponseCatch500Bool(apiService.postRecordAsync(path, data).await())
    }

    /**
     * The id goes to ApiService as its own argument, not inside path; the put and delete overloads
     * below follow the same pattern.
     */
    suspend fun postRecord(path : String, id : String, data: RequestBody) : Boolean{
        return CoroutineUtil.checkResponseCatch500Bool(apiService.postRecordAsync(path, id, data).await())
    }

    suspend fun putRecord(path : String, data: RequestBody) : Boolean{
        return CoroutineUtil.checkResponseCatch500Bool(apiService.putRecordAsync(path, data).await())
    }

    suspend fun putRecord(path : String, id : String, data: RequestBody) : Boolean{
        return CoroutineUtil.checkResponseCatch500Bool(apiService.putRecordAsync(path, id, data).await())
    }

    suspend fun deleteRecord(path : String) : Boolean{
        return CoroutineUtil.checkResponseCatch500Bool(apiService.deleteRecordAsync(path).await())
    }

    suspend fun deleteRecord(path : String, id : String) : Boolean{
        return CoroutineUtil.checkResponseCatch500Bool(apiService.deleteRecordAsync(path, id).await())
    }

    suspend fun getDIN(path: String, dinNumber : String) : ArrayList<DINItem>?{
        return CoroutineUtil.checkResponseCatch500(apiService.getDinSearchAsync(dinNumber).await())
    }

    suspend fun getSelfReportedTestsTypes(search : String) : ArrayList<SelfReportedTestType>?{
        return CoroutineUtil.checkResponseCatch500(apiService.getSelfReportedTestsTypesAsync(search).await())
    }

    suspend fun searchPurpose(searchText: String) : ArrayList<String>?{
        return CoroutineUtil.checkResponseCatch500(apiService.getPurposeSearchAsync(searchText).await())
    }

    suspend fun searchName(searchText: String, purpose: String?) : ArrayList<String>?{
        // LinkedHashMap keeps valueDrug ahead of valuePurpose in the query map.
        var params = LinkedHashMap<String, String>()
        params["valueDrug"] = searchText
        // Purpose is sent only when non-null and non-empty, so searchName("asp", null) and
        // searchName("asp", "") both send just valueDrug=asp.
        if(!purpose.isNullOrEmpty()){
            params["valuePurpose"] = purpose
        }
        return CoroutineUtil.checkResponseCatch500(apiService.getDrugSearchAsync(params).await())
    }
}
