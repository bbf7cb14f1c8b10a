/*
 * Turns an already received Retrofit Response into a plain result inside a suspend call, and
 * builds CoroutineExceptionHandlers that send HTTP exceptions to a view or callback. The Catch500
 * checks resume with HttpException for status 500 and above and map other failures to null, false
 * or -1; the plain checks never throw.
 */
package com.welbenia.utils

import java.net.SocketTimeoutException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineExceptionHandler

import retrofit2.HttpException
import retrofit2.Response

object CoroutineUtil {
    /**
     * Success yields the body, which may itself be null; for example 404 gives null, while 503
     * resumes with HttpException.
     */
    suspend fun <T> checkResponseCatch500(response: Response<T>): T? = suspendCoroutine {
        try {
            if (response.isSuccessful) {
                it.resume(response.body())
            } else {
                // Thrown only to be caught below and passed on through resumeWithException, so a
                // 5xx reaches the caller as an exception.
                if (response.code() >= 500) throw HttpException(response)

                it.resume(null)
            }
        } catch (e: SocketTimeoutException) {
            it.resume(null)
        } catch (e: HttpException) {
            it.resumeWithException(e)
        } catch (e: Throwable) {
            it.resume(null)
        }
    }

    /*
    true for a successful response; server errors (5xx) are rethrown as HttpException,
    any other failure yields false
     */
    suspend fun <T> checkResponseCatch500Bool(response: Response<T>): Boolean = suspendCoroutine {
        // Same routing as checkResponseCatch500, reduced to a flag: 201 gives true, 404 false, 502
        // an HttpException.
        try {
            if (response.isSuccessful) {
                it.resume(true)
            } else {
                if (response.code() >= 500) throw HttpException(response)
                it.resume(false)
            }
        } catch (e: SocketTimeoutException) {
            it.resume(false)
        } catch (e: HttpException) {
            it.resumeWithException(e)
        } catch (e: Throwable) {
            it.resume(false)
        }
    }

    /**
     * No isSuccessful check: any status below 500, such as 200 or 404, is returned as is, and a
     * throwable while reading it gives -1.
     */
    suspend fun <T> checkResponseCatch500ResponseCode(response: Response<T>): Int = suspendCoroutine {
        try {
            if (response.code() >= 500) throw HttpException(response)
            it.resume(response.code())
        } catch (e: SocketTimeoutException) {
            it.resume(-1)
        } catch (e: HttpException) {
            it.resumeWithException(e)
        } catch (e: Throwable) {
            it.resume(-1)
        }
    }

    /**
     * Never throws: any non-2xx status, 5xx included, yields null, as does a success whose body is
     * null.
     */
    suspend fun <T> checkResponse(response: Response<T>): T? = suspendCoroutine {
        try {
            if (response.isSuccessful) {
                it.resume(response.body())
            } else {
                it.resume(null)
            }
        } catch (e: SocketTimeoutException) {
            it.resume(null)
        } catch (e: Throwable) {
            it.resume(null)
        }
    }

    /*
    true for a successful response, false otherwise
     */
    suspend fun <T> checkResponseBool(response: Response<T>): Boolean = suspendCoroutine {
        // Unlike checkResponseCatch500Bool, a 5xx also yields false, so no exception reaches a
        // handler.
        try {
            if (response.isSuccessful) {
                it.resume(true)
            } else {
                it.resume(false)
            }
        } catch (e: SocketTimeoutException) {
            it.resume(false)
        } catch (e: Throwable) {
            it.resume(false)
        }
    }

    /**
     * HttpException or Http500Exception shows the view's internal error; any other exception goes
     * only to onUnrecognizedException and is dropped when that is null.
     */
    fun getExceptionHandler(
        view: BaseView<out BasePresenter>,
        onUnrecognizedException: (() -> Unit)? = null
    ): CoroutineExceptionHandler {
        return CoroutineExceptionHandler { _, exception ->
            when (exception) {
                is HttpException, is Http500Exception -> view.showInternalError()
                else -> onUnrecognizedException?.invoke()
            }
        }
    }

    /**
     * Unlike getExceptionHandler, onUnrecognizedException runs after every exception, including
     * HTTP ones that already showed the internal error.
     */
    fun getExceptionHandler2(
        view: BaseView<out BasePresenter>,
        onUnrecognizedException: (() -> Unit)? = null
    ): CoroutineExceptionHandler {
        return CoroutineExceptionHandler { _, exception ->
            when (exception) {
                is HttpException, is Http500Exception -> view.showInternalError()
            }
            onUnrecognizedException?.invoke()
        }
    }

    /**
     * Callback form of getExceptionHandler: HTTP exceptions call on500Response instead of a view
     * method.
     */
    fun getExceptionHandler(
        on500Response: () -> Unit,
        onUnrecognizedException: (() -> Unit)? = null
    ): CoroutineExceptionHandler {
        return CoroutineExceptionHandler { _, exception ->
            when (exception) {
                is HttpException, is Http500Exception -> on500Response()
                else -> onUnrecognizedException?.invoke()
            }
        }
    }

    /**
     * Callback form of getExceptionHandler2: on500Response for HTTP exceptions, then
     * onUnrecognizedException for every exception.
     */
    fun getExceptionHandler2(
        on500Response: () -> Unit,
        onUnrecognizedException: (() -> Unit)? = null
    ): CoroutineExceptionHandler {
        return CoroutineExceptionHandler { _, exception ->
            when (exception) {
                is HttpException, is Http500Exception -> on500Response()
            }
            onUnrecognizedException?.invoke()
        }
    }
}
