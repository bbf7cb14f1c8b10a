/*
 * Builds one Gson-converting Retrofit, based on serverUrl applied to a content repository address,
 * when the object is first used, and hands it out through prismicInstance.
 */
package com.welbenia.data

import com.welbenia.utils.serverUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PrismicRetrofitProvider {

    val prismicInstance: Retrofit
        get() = mRetrofit

    private var mRetrofit: Retrofit = Retrofit.Builder().baseUrl(serverUrl("https://content-repo.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
