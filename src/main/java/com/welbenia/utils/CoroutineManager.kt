/*
 * Supplies IO and main-thread coroutine scopes that share one Job, so cancel stops coroutines
 * started in either. After cancel, the getters create a fresh Job and rebuild each inactive scope
 * on it, so callers should read ioScope or uiScope again rather than keep an old reference.
 */
package com.welbenia.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

class CoroutineManager {

    private var job: Job = Job()
    private var mIOScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)
    private var mUIScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    fun cancel() {
        job.cancel()
    }

    val ioScope: CoroutineScope
        get() {
            if (!job.isActive || job.isCancelled) job = Job()
            if (!mIOScope.isActive) mIOScope = CoroutineScope(Dispatchers.IO + job)
            return mIOScope
        }

    val uiScope: CoroutineScope
        get() {
            if (!job.isActive || job.isCancelled) job = Job()
            if (!mUIScope.isActive) mUIScope = CoroutineScope(Dispatchers.Main + job)
            return mUIScope
        }
}
