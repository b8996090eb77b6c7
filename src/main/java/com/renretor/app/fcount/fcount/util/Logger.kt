/*
 * Writes Android log lines tagged "FCount", each prefixed with the calling code's class, method
 * and line number taken from a stack trace. Each level checks the shared logLevel threshold first
 * and returns early when the level is too low. String overloads log at once on the caller's
 * thread. Lambda overloads capture the stack on the caller's thread, then build the prefix and run
 * the lambda in an IO coroutine on FCountScope. generateTagAndPrefix finds the caller by skipping
 * stack-fetching and Logger frames.
 */
package com.renretor.app.fcount.fcount.util

import android.os.SystemClock
import android.util.Log
import com.renretor.app.fcount.fcount.FCount
import com.renretor.app.fcount.fcount.repo.FCountScope
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ## Logging abstraction for FCount
 */
object Logger {
    /**
     * Read from FCount.LOG_LEVEL on every call. A method logs only when this is at most its own
     * level (verbose 2, debug 3, info 4, warn 5, error and tick 6, the android.util.Log
     * priorities). For example, a value of 4 lets info, warn and error through and drops verbose
     * and debug.
     */
    val logLevel: Int
        get() = FCount.LOG_LEVEL

    /**
     * Recomputed on each access by walking the current thread's stack, so it must be read on the
     * caller's thread to name the caller.
     */
    private val logPrefix: Pair<String, String>
        get() = generateTagAndPrefix(null)

    private const val TAG = "FCount"

    fun debug(message: String) {
        if (3 < logLevel)
            return
        val prefix = logPrefix
        Log.d(prefix.first, "${prefix.second}: $message")
    }

    /**
     * The stack is captured here because inside the coroutine the current stack would belong to an
     * IO worker thread. msgGen runs later on that thread, so it must not depend on state that
     * changes meanwhile. Lines from separate calls may appear out of call order.
     */
    fun verbose(msgGen: () -> String) {
        if (2 < logLevel) return
        val stck0 = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            //Fetch the stack outside of this scope
            val prefix = generateTagAndPrefix(stck0)
            Log.v(prefix.first, "${prefix.second}: ${msgGen()}")
        }
    }

    fun debug(msgGen: () -> String) {
        if (3 < logLevel) return
        val stck0 = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            //Fetch the stack outside of this scope
            val prefix = generateTagAndPrefix(stck0)
            Log.d(prefix.first, "${prefix.second}: ${msgGen()}")
        }
    }

    fun info(message: String) {
        if (4 < logLevel) return
        val prefix = logPrefix
        Log.i(prefix.first, "${prefix.second}: $message")
    }

    fun info(msgGen: () -> String) {
        if (4 < logLevel) return
        val stck0 = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            //Fetch the stack outside of this scope
            val prefix = generateTagAndPrefix(stck0)
            Log.i(prefix.first, "${prefix.second}: ${msgGen()}")
        }
    }

    fun warn(message: String) {
        if (5 < logLevel) return
        val prefix = logPrefix
        Log.w(prefix.first, "${prefix.second}: $message")
    }

    fun warn(msgGen: () -> String) {
        if (5 < logLevel) return
        val stck0 = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            //Fetch the stack outside of this scope
            val prefix = generateTagAndPrefix(stck0)
            Log.w(prefix.first, "${prefix.second}: ${msgGen()}")
        }
    }

    /**
     * Logs the monotonic elapsedRealtimeNanos clock at error priority, so it passes every
     * threshold up to 6.
     */
    fun tick() {
        if (6 < logLevel) return
        val prefix = logPrefix
        Log.e(
            prefix.first,
            "${prefix.second}: ${SystemClock.elapsedRealtimeNanos()} Tick"
        )
    }

    fun error(message: String) {
        if (6 < logLevel) return
        val prefix = logPrefix
        Log.e(prefix.first, "${prefix.second}: $message")
    }

    fun error(msgGen: () -> String) {
        if (6 < logLevel) return
        val stck0 = Thread.currentThread().stackTrace
        FCountScope.launch(Dispatchers.IO) {
            //Fetch the stack outside of this scope
            val prefix = generateTagAndPrefix(stck0)
            Log.e(prefix.first, "${prefix.second}: ${msgGen()}")
        }
    }

    /**
     * Frames to skip when finding the caller. A null method name skips every method of that class.
     * The last entry removes all frames from Logger itself.
     */
    private val ignoredEntries = listOf(
        Pair("dalvik.system.VMStack", "getThreadStackTrace"),
        Pair("java.lang.Thread", "getStackTrace"),
        Pair(Logger::class.java.canonicalName ?: "", null)
    )

    /**
     * Falls back to the current thread's stack when srcStack is null. It returns the first frame
     * not matched by ignoredEntries, formatted as "Class.method:line".
     */
    fun generateTagAndPrefix(srcStack: Array<StackTraceElement>?): Pair<String, String> {

        val stackTraceElements =
            srcStack ?: Thread.currentThread().stackTrace

        for (stackEntry in stackTraceElements) {

            val stckClassName = stackEntry.className
            val stckMethodName = stackEntry.methodName

            var inIgnore = false
            for ((ignoreClassName, ignoreMethodName) in ignoredEntries) {
                if (
                    (stckClassName == ignoreClassName) &&
                    ((ignoreMethodName == null) || (ignoreMethodName == stckMethodName))
                ) {
                    inIgnore = true
                    break
                }
            }

            if (!inIgnore) {
                return Pair(TAG, "${stackEntry.className}.${stackEntry.methodName}:${stackEntry.lineNumber}")
            }
        }
        // Reached only when every frame is ignored.
        return Pair(TAG, "Logger.?:?")
    }

    /**
     * Renders the full printed stack trace, including any causes that printStackTrace writes, as a
     * single string.
     */
    fun formatException(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        sw.flush()
        return sw.toString() // stack trace as a string
    }

    /**
     * Throwing and catching a fresh Exception yields a printed trace of the current call path. The
     * trace is built even when info logging is disabled.
     */
    fun logCallStack() {
        try {
            throw Exception()
        } catch (e: java.lang.Exception) {
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            sw.flush()

            // Logs at info priority, using the same threshold as info().
            if (4 >= logLevel) {
                val stck0 = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO) {
                    //Fetch the stack outside of this scope
                    val prefix = generateTagAndPrefix(stck0)
                    Log.i(prefix.first, "${prefix.second}: ${sw.toString()}")
                }
            }
        }
    }
}
