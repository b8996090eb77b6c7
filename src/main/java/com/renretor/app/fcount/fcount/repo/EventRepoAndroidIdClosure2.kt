/*
 * Returns the Android ID, preferring a one-shot override fetcher held by EventRepo over the OS
 * value, and logs each access when debug logging is enabled.
 */
package com.renretor.app.fcount.fcount.repo

import android.util.Log
import com.renretor.app.fcount.fcount.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object EventRepoAndroidIdClosure2 : () -> String {

    override fun invoke(): String {
        if (Log.DEBUG >= Logger.logLevel) {
            // Taken before launching, so the logged tag and prefix reflect this caller rather than
            // the IO worker thread.
            val stackTrace = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(stackTrace)
                Log.d(tag, "$prefix: ANDROID_ID is being accessed")
            }
        }
        // The overriding fetcher is handed out only once; afterwards the OS value is used
        return (synchronized(EventRepo.androidIdFetcherLock) {
            // Read, cleared and flagged under one lock, so two concurrent callers cannot both
            // receive the override.
            EventRepo.androidIdFetcher
                .also { EventRepo.androidIdFetcher = null }
                .also { EventRepo.androidIdFetcherUsed = true }
        })?.androidId ?: EventRepo.acquireAndroidIdFromOS()
    }
}
