package com.renretor.app.fcount.fcount.repo

import android.util.Log
import com.renretor.app.fcount.fcount.util.Logger
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/**
 * Logs an upload request that failed with an I/O error, tagged by the caller's stack.
 */
class EventRepoSendEventsInlinedErrorClosure(
    private val stack: Array<StackTraceElement>,
    private val e: IOException
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Tag and prefix come from the captured stack, so the log points at the code that started
        // the upload, not this closure.
        val (tag,prefix) = Logger.generateTagAndPrefix(stack)
        Log.e(tag,"$prefix: response error $e")
    }
}
