package com.welbenia.flash

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.welbenia.utils.serverUrl

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The main class for interacting with Flash
 */
object FlashClient {
    internal val TAG = javaClass.simpleName
    private var PREFERENCE_KEY = "flashCache"
    private var GSON_KEY = "jsonCache"
    private var APP_VERSION = "appVersion"
    private var LAST_FETCH_TIME = "lastFetchTime"
    /**
     * Kept as Int; 21,600,000 fits easily and is widened to Long below.
     */
    private var DEFAULT_CACHE_EXPIRY_TIME = 1000 * 60 * 60 * 6 // 6 hours
    private var ANDROID_PLATFORM_QUERY = "android"

    private var mApiKey: String? = ""
    private var mAppId: String? = null
    private var mAppVersion: String? = null
    private var mSharedPreferences: SharedPreferences? = null

    private var mApi: FlashService? = null
    private var mBaseUrl = serverUrl("https://content-api.example/api/")

    internal var mCallback: FlashCallback? = null
    internal var mFlashResources: FlashResources? = null

    private var mCacheExpiryTime: Long = DEFAULT_CACHE_EXPIRY_TIME.toLong()
    private var mLocale: Locale? = null
    private var mFallbackLocale: Locale? = null

    /**
     * Initialize the client. Call this method in your Application class if there is one, or the
     * main Activity class.
     *
     * @param context The application or activity context
     * @param appId   Flash generated application ID
     * @param apiKey  Flash generated API Key associated with the application
     * @return the client object for setting options and launching the client
     */
    fun init(context: Context, appId: String, apiKey: String): FlashClient {
        mApiKey = apiKey
        mAppId = appId

        try {
            // On failure mAppVersion stays null, which makes every cache load fail.
            mAppVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        mApi = Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(
                        GsonBuilder()
                                .registerTypeAdapter(FlashResources::class.java, FlashResourcesDeserializer())
                                .create()
                ))
                .build()
                .create<FlashService>(FlashService::class.java)

        mSharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)

        return FlashClient
    }

    /**
     * Set a callback for the SDK to get notified when data is ready
     *
     * @param callback The callback set before starting the client
     * @return the client object for setting options and launching the client
     */
    fun setCallback(callback: FlashCallback): FlashClient {
        mCallback = callback
        return FlashClient
    }

    fun setLocale(locale: Locale): FlashClient {
        mLocale = locale
        return FlashClient
    }

    fun setDefaultLocale(locale: Locale): FlashClient {
        mFallbackLocale = locale
        return FlashClient
    }

    /**
     * Sets the cache expiry time. Any fetch call must wait at least this much time until more data can
     * be fetched from the network
     *
     * @param expiryTimeInMillis The expiry time in milliseconds; negative values are ignored
     *
     * @return the client object for setting options and launching the client
     */
    fun setCacheExpiryTime(expiryTimeInMillis: Long): FlashClient {
        // Zero is accepted and makes every launch refetch.
        if (expiryTimeInMillis >= 0)
            mCacheExpiryTime = expiryTimeInMillis

        return FlashClient
    }

    /**
     * Starts fetching the data
     */
    fun launch() {
        // These assert calls are skipped unless assertions are enabled, so launch without init
        // reaches fetch, which reports onFailed.
        assert(mAppId != null)
        assert(mApi != null)
        assert(mSharedPreferences != null)
        fetch()
    }

    /**
     * Load strings from a locally cached JSON file
     *
     * @param currentAppVersionOnly Whether to restrict to cached JSON files that belongs to the version assigned to the current app
     */
    @JvmOverloads
    fun loadFromCache(currentAppVersionOnly: Boolean = true, isStale: Boolean = true) {
        // Stale versus fresh only changes which callback fires; failure is reported the same way.
        if (tryLoadFromCache(currentAppVersionOnly)) {
            if (isStale)
                mCallback?.onStaleDataReady()
            else
                mCallback?.onDataReady()
        } else {
            Log.e(TAG, "Flash Error: make sure fields are initialized by calling 'init'")
            mCallback?.onFailed(Exception("Flash Error: Failed to load cache, please connect to internet to update UI cache"))
        }
    }

    /**
     * Remove the current callback from the FlashClient
     *
     */
    fun removeCallback() {
        mCallback = null
    }

    /**
     * @param id             The unique ID assigned to the string
     * @param optionalLocale The optional language locale value
     * @return The string by id
     */
    @JvmOverloads
    fun getString(id: String, optionalLocale: String? = null): String? {
        // Data is lazily loaded from the current version's cache the first time a string is
        // requested before a fetch completes.
        if (!isInitialized() && !tryLoadFromCache())
            return null

        val stringResource = mFlashResources?.strings?.get(id)
        val values = stringResource?.values

        if (values != null) {
            // Lookup order: explicit locale, then the client locale, then the device default, all
            // by language code only.
            val locale = optionalLocale ?: mLocale?.language ?: Locale.getDefault().language
            values[locale]?.let { return it }
        }

        val fallbackLocaleString = mFallbackLocale?.language // e.g "en" obtained from "en-US"

        // Falls back to the default locale only when the string exists and the first lookup found
        // nothing.
        return if (fallbackLocaleString == null || stringResource == null) null else stringResource.values?.get(fallbackLocaleString)

    }


    /**
     * @param id The unique ID assigned to the properties
     * @return The properties of a string
     */
    fun getProperties(id: String): FlashStringResource? {
        if (!isInitialized() && !tryLoadFromCache())
            return null

        return mFlashResources?.strings?.get(id)
    }

    /**
     * Return whether data object is initialized
     *
     * @return Boolean indicating if data is loaded
     */
    private fun isInitialized(): Boolean {
        return mFlashResources != null
    }

    /**
     * Fetch data from network (if does not use caching) or cache. Json from fetched string should
     * be cached
     */
    private fun fetch() {
        // A missing jsonCache entry marks a fresh install. Without prefs the callback gets
        // onFailed and fetch stops, also when no callback is set.
        val isFreshInstall = mSharedPreferences?.contains(GSON_KEY)?.not()
                ?: return mCallback?.onFailed(NullPointerException("Flash Error: SharedPreferences for caching not initialized"))
                ?: return

        // A network call happens when the cache is expired, absent, or written by another app
        // version; otherwise the cache is served as fresh data.
        if (shouldFetchAgain() || isFreshInstall || isNewAppVersion()) {
            mApi?.getData(mAppId ?: return, mApiKey ?: "", ANDROID_PLATFORM_QUERY, mAppVersion ?: "")?.enqueue(object : Callback<FlashResources> {
                override fun onResponse(call: Call<FlashResources>, response: Response<FlashResources>) {
                    if (response.isSuccessful) {
                        // A successful but empty body leaves mFlashResources null, skips caching,
                        // and still reports onDataReady.
                        mFlashResources = response.body()
                        mFlashResources?.let { cacheResponseBody(it) }
                        mCallback?.onDataReady()
                    } else {
                        mCallback?.onFailed(NetworkErrorException("${response.code()} ${response.message()}"))
                    }
                }

                override fun onFailure(call: Call<FlashResources>, t: Throwable) {
                    // On network failure an existing cache is served as stale, but loadFromCache
                    // still requires it to match the current app version.
                    if (!isFreshInstall) {
                        Log.i(TAG, "Flash Info: Failed to get network response, using cache instead")
                        loadFromCache(isStale = true)
                    } else {
                        mCallback?.onFailed(NetworkErrorException("Flash Error: network failed, data not retrieved"))
                    }
                }

            })
        } else {
            loadFromCache(isStale = false)
        }
    }

    private fun isNewAppVersion(): Boolean {
        val appVersionCache = mSharedPreferences?.getString(APP_VERSION, "")
        // An empty or blank stored version always counts as new, so a first run or a failed cache
        // write forces a fetch.
        return appVersionCache == null || appVersionCache.isBlank() || appVersionCache != mAppVersion
    }

    private fun shouldFetchAgain(): Boolean {
        val currentTimeInMillis = System.currentTimeMillis()
        val lastFetchTimeInMillis = mSharedPreferences?.getLong(LAST_FETCH_TIME, 0)

        // lastFetchTime defaults to 0, so with no recorded fetch the elapsed time is huge and a
        // fetch is due. With the default of 6 hours (21,600,000 ms), a fetch made 5 hours ago is
        // reused, one made 7 hours ago is refetched.
        return !(mSharedPreferences != null && currentTimeInMillis - lastFetchTimeInMillis!! <= mCacheExpiryTime)

    }

    /**
     * Stores the response as JSON together with the app version and the fetch time
     *
     * @param networkResponse The response body that needs to be cached
     */
    internal fun cacheResponseBody(networkResponse: FlashResources) {
        val editor = mSharedPreferences?.edit()
        // A serialization failure leaves the previous cache, version and fetch time untouched.
        val jsonString = try {
            Gson().toJson(networkResponse)
        } catch (e: Exception) {
            Log.e(TAG, "Flash Error: Caching failed")
            null
        }

        if (jsonString != null) {
            editor?.putString(GSON_KEY, jsonString)
            // Version and fetch time are only written together with the JSON, so they always
            // describe the same cached payload.
            editor?.putString(APP_VERSION, mAppVersion)
            editor?.putLong(LAST_FETCH_TIME, System.currentTimeMillis())
            editor?.apply()
        }
    }

    /**
     * Loads data from cache into mFlashResources. Returns false if the cache is empty, the app
     * version is unknown, or the cache belongs to another app version while currentAppVersionOnly is set
     *
     */
    private fun tryLoadFromCache(currentAppVersionOnly: Boolean = true): Boolean {
        val appVersion = mSharedPreferences?.getString(APP_VERSION, "")
        val jsonCache = mSharedPreferences?.getString(GSON_KEY, "")

        return when {
            // Without a known app version nothing loads, even when currentAppVersionOnly is false.
            mAppVersion.isNullOrBlank() || jsonCache.isNullOrBlank() -> false
            currentAppVersionOnly && appVersion != mAppVersion -> false
            else -> {
                // Reads with a plain Gson, not the custom deserializer, because the cache holds
                // what Gson().toJson wrote from FlashResources itself.
                mFlashResources = Gson().fromJson<FlashResources>(jsonCache, FlashResources::class.java)
                true
            }
        }
    }
}
