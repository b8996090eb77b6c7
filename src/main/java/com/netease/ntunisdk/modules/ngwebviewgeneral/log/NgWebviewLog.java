/*
 * Thin wrapper over android.util.Log: debug output depends on a static switch, while info and
 * error lines are always written.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

public class NgWebviewLog {
    /**
     * Global switch for d(), off by default; while it is off, the format overload never calls
     * String.format.
     */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (isDebug) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
