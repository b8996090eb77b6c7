/*
 * Logs an upload response at info level with its status code and its body as text, using a log tag
 * and prefix built from the stack the caller captured.
 */
package com.renretor.app.fcount.fcount.repo

import android.util.Log
import com.renretor.app.fcount.fcount.network.Response
import com.renretor.app.fcount.fcount.util.Logger
import kotlinx.coroutines.CoroutineScope

/**
 * Logs the response of an upload request, tagged by the caller's stack.
 */
class EventRepoSendEventsInlinedInfoClosure(
    private val stack:Array<StackTraceElement>,
    private val response: Response
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (tag,prefix) = Logger.generateTagAndPrefix(stack)
        val statusCode = response.statusCode
        // decodeToString reads the bytes as UTF-8 and puts replacement characters in place of
        // malformed bytes instead of throwing.
        val body = response.data.decodeToString()
        Log.i(tag,"$prefix: response = $response, code = $statusCode, body = $body")
    }
}
