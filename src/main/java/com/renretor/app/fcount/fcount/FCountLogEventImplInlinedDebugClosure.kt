/*
 * Debug-logs a logEvent call as a coroutine block that ignores its scope. The tag and prefix come
 * from the captured stack, and the line shows both a formatted wall-clock time and a monotonic
 * nanosecond reading.
 */
package com.renretor.app.fcount.fcount

import android.os.SystemClock
import android.util.Log
import com.renretor.app.fcount.fcount.util.Logger
import com.renretor.app.fcount.fcount.util.TimeUtil
import kotlinx.coroutines.CoroutineScope

class FCountLogEventImplInlinedDebugClosure(
    private val stack: Array<StackTraceElement>,
    private val originatingTimeStamp: Long?,
    private val name: String,
    private val params: Map<String, Any?>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val (preTag, prefix) = Logger.generateTagAndPrefix(stack)
        // Uses the current wall-clock time when no originating timestamp is given. NOW uses the
        // elapsed-realtime clock, so the two values cannot be compared directly.
        val logTimeStamp = originatingTimeStamp ?: System.currentTimeMillis()
        val timestampDisplay = TimeUtil.formatTs(logTimeStamp)
        val now = SystemClock.elapsedRealtimeNanos()
        Log.d(preTag, "$prefix: logEvent(name = $name, params = $params) @$timestampDisplay  NOW:$now ns")
    }
}
