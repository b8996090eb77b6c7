/*
 * Static logging front end that writes to Android's log under one tag and formats every message
 * through a shared LogFormatter, whose level decides which calls print. Each public method
 * compares the current level with its own before formatting. logAtLevel then picks the matching
 * Log method.
 */
package com.netease.mpay.oversea;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

// Levels: -1 error, 0 warn, 1 info, 2 debug
public class Logger3 {
    private static LogFormatter logger = LogFormatter.createDefault();
    private static boolean enabled = false;

    synchronized static public void setVerbose(boolean enable) {
        // Verbose allows every level up to debug; otherwise the level becomes -1, so only errors
        // pass.
        logger = new LogFormatter(enable ? 2 : -1, 0, "[%p-%l-%c]-#%t:%m");
    }

    static public void logIfEnabled(String msg) {
        if (enabled) {
            logDebug(msg);
        }
    }

    static public void logError(String msg) {
        if (logger.level < -1) {
            return;
        }
        logAtLevel(-1, msg);
    }

    static public void logWarn(String msg) {
        if (logger.level < 0) {
            return;
        }
        logAtLevel(0, msg);
    }

    static public void logInfo(String tag, String msg) {
        if (logger.level < 1) {
            return;
        }
        logAtLevel(1, tag + ": " + msg);
    }

    static private void logAtLevel(int level, String msg) {
        String _msg = formatMessage(level, msg);
        // Level 1, and any level not listed, reaches the default branch and is written with Log.i.
        switch (level) {
            case 2:
                Log.d("Oversea", _msg);
                break;
            default:
                Log.i("Oversea", _msg);
                break;
            case 0:
                Log.w("Oversea", _msg);
                break;
            case -1:
                Log.e("Oversea", _msg);
                break;
        }
    }

    static public void logDebug(String msg) {
        if (logger.level < 2) {
            return;
        }
        logAtLevel(2, msg);
    }

    /**
     * The full stack trace is captured into a string and written at warn level, so it is dropped
     * whenever the level is below 0.
     */
    static public void logException(Throwable t) {
        if (t == null) {
            return;
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        printWriter.flush();
        logWarn(stringWriter.toString());
    }

    static private String formatMessage(int level, String msg) {
        return logger.format(level, msg);
    }
}
