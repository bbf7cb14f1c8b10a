package com.welbenia.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class CoroutineManager {

    private var job: Job = Job()
    /**
     * Both scopes share this job, so cancel() stops work in either.
     */
    private var ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)
    private var uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    fun cancel() {
        job.cancel()
    }

    /**
     * A cancelled job is replaced on access, so scopes stay usable after cancel(); IO and UI
     * scopes share one job.
     */
    val IOScope: CoroutineScope
        get() {
            if (!job.isActive || job.isCancelled) job = Job()
            if (!ioScope.isActive) ioScope = CoroutineScope(Dispatchers.IO + job)
            return ioScope
        }

    val UIScope: CoroutineScope
        get() {
            if (!job.isActive || job.isCancelled) job = Job()
            if (!uiScope.isActive) uiScope = CoroutineScope(Dispatchers.Main + job)
            return uiScope
        }
}
