/*
 * A debug log block reporting payload sizes before and after compression; e.g. 1200 raw bytes
 * compressed to 300 logs "compression: 1200 -> 300". Only the sizes appear, never the bytes.
 */
package com.renretor.app.fcount.fcount.repo

import android.util.Log
import com.renretor.app.fcount.fcount.util.Logger
import kotlinx.coroutines.CoroutineScope

class EventRepoSendEventsInlinedDebugClosure4(
    private val stack: Array<StackTraceElement>,
    private val rawData: ByteArray,
    private val compressedData: ByteArray
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
        Log.d(tag, "$prefix: compression: ${rawData.size} -> ${compressedData.size}")
    }
}
