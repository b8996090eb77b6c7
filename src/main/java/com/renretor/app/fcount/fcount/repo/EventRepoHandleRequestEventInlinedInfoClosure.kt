/*
 * An info-level log block reporting that no events remain, tagged and prefixed from the stack
 * trace it was built with, not the running thread.
 */
package com.renretor.app.fcount.fcount.repo

import android.util.Log
import com.renretor.app.fcount.fcount.util.Logger
import kotlinx.coroutines.CoroutineScope

class EventRepoHandleRequestEventInlinedInfoClosure(
    private val stack: Array<StackTraceElement>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
        Log.i(tag, "$prefix: no more events")
    }
}
