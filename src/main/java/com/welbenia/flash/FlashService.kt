/*
 * A Retrofit interface where getData sends GET resources with appId, code, platform and appVersion
 * as query parameters.
 */
package com.welbenia.flash

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Defines the APIs of the Flash server
 *
 */
internal interface FlashService {
    @GET("resources")
    fun getData(@Query("appId") appId: String, @Query("code") apiKey: String, @Query("platform") platformIdentifier: String, @Query("appVersion") appVersion: String): Call<FlashResources>
}
