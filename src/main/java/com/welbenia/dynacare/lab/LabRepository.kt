/*
 * Wraps the injected ApiService's lab endpoints in suspend calls that await each deferred response
 * and hand it to CoroutineUtil, which turns it into a model, null or a boolean. The two download
 * methods each build a URL and pass it to downloadFile. That function runs a blocking OkHttp
 * request and writes the body to a local PDF named after the id or requisition number.
 */
package com.welbenia.dynacare.lab

import com.welbenia.data.ApiService
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Http500Exception
import com.welbenia.utils.serverUrl
import java.io.File
import java.io.FileOutputStream
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class LabRepository : KoinComponent {
    private val apiService: ApiService by inject()

    public suspend fun getLabOrderList(): ArrayList<LabOrderModel>? {
        val response = apiService.getLabOrderAsync().await()
        return CoroutineUtil.checkResponseCatch500(response)
    }


    /**
     * Any exception from the matching request is swallowed and the response body is discarded, so
     * callers get no signal of success or failure.
     */
    public suspend fun getLabOrderMatching() {
        try {
            apiService.getLabOnGoingMatching().await()
        }catch(e : Exception){
            // failures of the matching request are ignored
        }
    }

    public suspend fun getLabResults(id: String): LabResults? {
        val response = apiService.getLabsAsync(id).await()
        return CoroutineUtil.checkResponseCatch500(response)
    }

    /**
     * The loinCode is passed as given, and the boolean result comes from
     * CoroutineUtil.checkResponseBool; removeFromWatchList follows the same pattern.
     */
    public suspend fun addToWatchList(loinCode: String): Boolean {
        val response = apiService.postWatchListAsync(loinCode).await()
        return CoroutineUtil.checkResponseBool(response)
    }

    public suspend fun removeFromWatchList(loinCode: String): Boolean {
        val response = apiService.deleteWatchListAsync(loinCode).await()
        return CoroutineUtil.checkResponseBool(response)
    }

    public suspend fun getLabHistory(loinCode: String, startDate: String, endDate: String): LabHistory? {
        val response = apiService.getLabHistoryAsync(loinCode, startDate, endDate).await()
        return CoroutineUtil.checkResponseCatch500(response)
    }

    public suspend fun getPdfLists(): ArrayList<PdfModel>? {
        val response = apiService.getPdfResult().await()
        return CoroutineUtil.checkResponseCatch500(response)
    }

    /**
     * The file is saved as "<id>.pdf" under filesDir, replacing any earlier download of the same
     * report.
     */
    public suspend fun downloadPdf(id: String, filesDir: String): Boolean {
        val path = serverUrl("https://api.labservice.example/api/tc/lab/pdfReports/$id")
        val filePath = File(filesDir, "$id.pdf")
        return downloadFile(path, filePath)
    }

    public suspend fun downloadFirLink(filesDir: String, firLink: String, requisitionNumber : String, name : String) : Boolean{
        val filePath = File(filesDir, "$requisitionNumber.pdf")
        // If the configured base URL cannot be parsed, false is returned before any file is
        // touched.
        val httpUrl = HttpUrl.parse(serverUrl("https://api.labservice.example/")) ?: return false

        val builder = HttpUrl.Builder()
            .scheme(httpUrl.scheme())
            .host(httpUrl.host())
            .port(httpUrl.port())

        // The base path, minus its leading slash, becomes the leading segments, so the report path
        // follows any path prefix of the configured server; firLink travels as an encoded query
        // value.
        val url = builder.addEncodedPathSegments(httpUrl.encodedPath().drop(1))
            .addPathSegments("api/tc/lab/report/firfile")
            .addQueryParameter("requisitionNumber", requisitionNumber)
            .addQueryParameter("foodIntoleranceLoincName", "FOOD INTOLERANCE IgG SCREEN")
            .addQueryParameter("url", firLink)
            .build().toString()

        return downloadFile(url,filePath)
    }

    private suspend fun downloadFile(url: String, destination: File):Boolean {
        // Deleting first means a failed download leaves no stale file at the destination.
        if(destination.exists()) destination.delete()

        val okHttpClient: OkHttpClient by inject()
        val request: Request = Request.Builder().url(url).build()
        // execute() runs synchronously on the calling thread; this function does not switch
        // dispatcher itself.
        val response = okHttpClient.newCall(request).execute()

        // The whole body of a successful answer is read into memory before anything is written
        // to disk; an error answer's body is not saved.
        val bs: ByteArray? = if (response.isSuccessful) response.body()?.bytes() else null

        bs?.let {
            FileOutputStream(destination).use {
                it.write(bs)
            }
        }
        // Releases the connection for error answers, whose body was never read.
        response.body()?.close()
        // a successful response with a body counts as success; otherwise server errors are raised
        return if(response.isSuccessful && response.body() != null) true else if(response.code() >= 500) throw Http500Exception() else false
    }

}
