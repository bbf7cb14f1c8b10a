/*
 * Declares the app's Retrofit endpoints for account, support, lab and personal health record data,
 * with paths resolved against the base URL of the Retrofit that builds it. getRef and getContent
 * return Call, which the caller must execute or enqueue. All other methods return Deferred, so the
 * building Retrofit needs a call adapter that produces Deferred. Bodies arrive as ready-built
 * RequestBody values, so serialising them is the caller's job. A Response<Void> carries only the
 * status and headers.
 */
package com.welbenia.data

import com.welbenia.dynacare.account.Membership
import com.welbenia.dynacare.account.SecurityQuestionDialogueModel
import com.welbenia.dynacare.account.SecurityQuestionModel
import com.welbenia.dynacare.account.UserModel
import com.welbenia.dynacare.account.contactus.TopicsBean
import com.welbenia.dynacare.dashboard.model.Notifications
import com.welbenia.dynacare.dashboard.model.RefModel
import com.welbenia.dynacare.lab.LabHistory
import com.welbenia.dynacare.lab.LabOrderModel
import com.welbenia.dynacare.lab.LabResults
import com.welbenia.dynacare.lab.PdfModel
import com.welbenia.dynacare.lab.Watchlist
import com.welbenia.dynacare.phr.AllergyReactionTypes
import com.welbenia.dynacare.phr.DINItem
import com.welbenia.dynacare.phr.HealthDashboard
import com.welbenia.dynacare.phr.MedicalConditions
import com.welbenia.dynacare.phr.PhrDashboardModel
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.dynacare.phr.SelfReportedTestType

import java.util.ArrayList

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

    @GET("api/v2")
    fun getRef(): Call<RefModel>

    /**
     * Each map entry becomes one query parameter, and the raw ResponseBody is left for the caller
     * to parse.
     */
    @GET("api/v2/documents/search")
    fun getContent(@QueryMap map: Map<String, String>): Call<ResponseBody>

    @GET("api/tc/user")
    fun getUserDataAsync(): Deferred<Response<UserModel>>

    @GET("api/tc/membership")
    fun getUserMembershipAsync(): Deferred<Response<Membership>>

    @GET("api/tc/notifications")
    fun getNotificationsAsync(): Deferred<Response<Notifications>>

    /**
     * Success shows only in the status code, since the response type is Void.
     */
    @POST("api/tc/user/changePassword")
    fun changePasswordAsync(@Body data: RequestBody): Deferred<Response<Void>>

    @POST("api/tc/user/changeEmail")
    fun changeEmailAsync(@Body data: RequestBody): Deferred<Response<Void>>

    /**
     * Posts to the same path that getUserDataAsync reads from.
     */
    @POST("api/tc/user")
    fun putUserDataAsync(@Body data: RequestBody): Deferred<Response<Void>>

    @POST("api/user/support")
    fun contactAsync(@Body data: RequestBody): Deferred<Response<Void>>

    @GET("api/tc/user/securityQAs")
    fun getSecurityQuestionDataAsync(): Deferred<Response<ArrayList<SecurityQuestionModel>>>

    @GET("api/tc/user/securityQAs/questions")
    fun getSecurityQuestionListDataAsync(): Deferred<Response<ArrayList<SecurityQuestionDialogueModel>>>

    /**
     * Posts to the same path that getSecurityQuestionDataAsync reads from.
     */
    @POST("api/tc/user/securityQAs")
    fun putSecurityQuestionDataAsync(@Body data: RequestBody): Deferred<Response<Void>>

    /**
     * Sent as multipart form data, with the given part as the only part.
     */
    @Multipart
    @POST("api/tc/user/uploadImage")
    fun uploadImageAsync(@Part file: MultipartBody.Part?): Deferred<Response<Void>>

    @GET("api/user/support/topics")
    fun getTopicsAsync(): Deferred<Response<ArrayList<TopicsBean>>>

    @GET("api/tc/lab/orders")
    fun getLabOrderAsync(): Deferred<Response<ArrayList<LabOrderModel>>>

    /**
     * The id fills the {id} segment and is URL-encoded.
     */
    @GET("api/tc/lab/orders/{id}")
    fun getLabsAsync(@Path("id") id: String): Deferred<Response<LabResults>>

    /**
     * Both dates go out as query strings exactly as given, since no formatting happens here.
     */
    @GET("api/tc/lab/orders/watchlist")
    fun getWatchListAsync(@Query("startDate") startDate: String, @Query("endDate") endDate: String): Deferred<Response<Watchlist>>

    @GET("api/tc/lab/pdfReports")
    fun getPdfResult(): Deferred<Response<ArrayList<PdfModel>>>

    /**
     * Posts to the same path that getPdfResult reads from.
     */
    @POST("api/tc/lab/pdfReports")
    fun requestPdfUpload(@Body data: RequestBody): Deferred<Response<Void>>

    /**
     * Undoes postWatchListAsync, which posts to this same path for one code.
     */
    @DELETE("api/tc/lab/orders/watchlist/{loinCode}")
    fun deleteWatchListAsync(@Path("loinCode") loinCode: String): Deferred<Response<Void>>

    @GET("api/tc/phr/dashboard")
    fun getPhrDashBoardAsync(): Deferred<Response<PhrDashboardModel>>

    //Health API's
    @GET("api/tc/phr/health")
    fun getHealthRecordAsync(): Deferred<Response<HealthDashboard>>

    @POST("api/tc/phr/health")
    fun uploadHealthDataAsync(@Body data: RequestBody): Deferred<Response<Void>>

    //Medical History API's
    @GET("api/tc/phr/medicalHistories/conditions")
    fun getMedicalConditions(): Deferred<Response<ArrayList<MedicalConditions>>>

    //Allergy API's
    @GET("api/tc/phr/allergies/conditions")
    fun getReactionTypes(): Deferred<Response<ArrayList<AllergyReactionTypes>>>

    //Generic APIs
    @POST("api/tc/phr/{path}")
    fun postRecordAsync(@Path("path") path: String, @Body data: RequestBody): Deferred<Response<Void>>

    /**
     * The path segment chooses the record collection, and this overload targets one record by id.
     * A path such as a/b is encoded to a%2Fb, so it must be a single segment.
     */
    @POST("api/tc/phr/{path}/{id}")
    fun postRecordAsync(@Path("path") path: String, @Path("id") id: String, @Body data: RequestBody): Deferred<Response<Void>>

    /**
     * Same path rules as postRecordAsync, but sent as PUT.
     */
    @PUT("api/tc/phr/{path}")
    fun putRecordAsync(@Path("path") path: String, @Body data: RequestBody): Deferred<Response<Void>>

    @PUT("api/tc/phr/{path}/{id}")
    fun putRecordAsync(@Path("path") path: String, @Path("id") id: String, @Body data: RequestBody): Deferred<Response<Void>>

    /**
     * Deletes one record, where the overload below sends the DELETE to the whole collection path.
     */
    @DELETE("api/tc/phr/{path}/{id}")
    fun deleteRecordAsync(@Path("path") path: String, @Path("id") id: String): Deferred<Response<Void>>

    @DELETE("api/tc/phr/{path}")
    fun deleteRecordAsync(@Path("path") path: String): Deferred<Response<Void>>

    //immunization API
    @GET("api/tc/phr/vaccines/drug")
    fun getDrugSearchAsync(@QueryMap map: Map<String, String>): Deferred<Response<ArrayList<String>>>

    /**
     * The search text is passed as the search query parameter, and the matching types come back as
     * a list.
     */
    @GET("api/tc/phr/selfReportedTests/types")
    fun getSelfReportedTestsTypesAsync(@Query("search") search: String): Deferred<Response<ArrayList<SelfReportedTestType>>>

    //Practitioners

    @GET("api/tc/phr/practitioners")
    fun getPractitionerListAsync(): Deferred<Response<ArrayList<Practitioner>>>

    /**
     * The DIN number is sent as the search query parameter.
     */
    @GET("api/tc/phr/medications/DIN")
    fun getDinSearchAsync(@Query("search") dinNumber: String): Deferred<Response<ArrayList<DINItem>>>

    @GET("api/tc/phr/vaccines/purpose")
    fun getPurposeSearchAsync(@Query("valuePurpose") purpose: String): Deferred<Response<ArrayList<String>>>

    /**
     * The same date query pair as getWatchListAsync, narrowed to one code through the path.
     */
    @GET("api/tc/lab/orders/history/{loinCode}")
    fun getLabHistoryAsync(@Path("loinCode") loinCode: String, @Query("startDate") startDate: String,
                           @Query("endDate") endDate: String): Deferred<Response<LabHistory>>

    @POST("api/tc/lab/orders/watchlist/{loinCode}")
    fun postWatchListAsync(@Path("loinCode") loinCode: String): Deferred<Response<Void>>

    /**
     * This path starts with gdml/ rather than api/, so it resolves to a different prefix under the
     * same base URL.
     */
    @GET("gdml/api/tc/lab/onGoingOrderMatching")
    fun getLabOnGoingMatching(): Deferred<Response<Void>>
}
