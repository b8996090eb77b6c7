/*
 * Writes a debug line marking a logEvent call as queued, with tag and prefix from the captured
 * stack. It runs as a coroutine block and ignores its scope.
 */
package com.renretor.app.fcount.fcount

import android.util.Log
import com.renretor.app.fcount.fcount.util.Logger
import kotlinx.coroutines.CoroutineScope

class FCountLogEventImplShouldStopInvokeSuspendInlinedDebugClosure1x1(
    private val stack: Array<StackTraceElement>,
    private val name: String,
    private val params: Map<String, Any?>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
        // Params are printed with their string form, so a null map appears as null.
        Log.d(tag, "$prefix: logEvent[Queued](name = $name, params = $params)")
    }
}
