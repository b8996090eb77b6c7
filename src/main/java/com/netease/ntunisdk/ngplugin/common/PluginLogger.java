/*
 * Static logging front end that prefixes every tag with "[NgPlugin]" (detail uses
 * "[NgPluginDetail]"). Except for the Throwable overload of e, nothing reaches Logcat until
 * setDebug(true) has been called.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.text.TextUtils;
import android.util.Log;

public class PluginLogger {
    /**
     * Off until setDebug(true); every method is static, so this one flag governs all callers.
     */
    private static boolean debugEnabled;

    /**
     * Null or empty messages are dropped before the debug flag is checked; the two-string
     * overloads below do the same.
     */
    public static void d(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (debugEnabled) {
            Log.d("[NgPlugin]", s);
        }
    }

    public static void e(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (debugEnabled) {
            Log.e("[NgPlugin]", s);
        }
    }

    public static void w(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (debugEnabled) {
            Log.w("[NgPlugin]", s);
        }
    }

    public static void d(String tag, String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (debugEnabled) {
            Log.d("[NgPlugin]" + tag, s);
        }
    }

    public static void e(String tag, String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (debugEnabled) {
            Log.e("[NgPlugin]" + tag, s);
        }
    }

    public static void w(String tag, String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (debugEnabled) {
            Log.w("[NgPlugin]" + tag, s);
        }
    }

    /**
     * Two-string calls such as d(tag, msg) resolve to the fixed-arity overload above, so this one
     * is chosen once arguments follow the format; unlike that overload, it does not skip empty
     * text.
     */
    public static void d(String tag, String format, Object... outArgs) {
        if (debugEnabled) {
            Log.d("[NgPlugin]" + tag, formatMessage(format, outArgs));
        }
    }

    /**
     * Java picks this overload over the varargs one when the third argument is a Throwable, and it
     * logs the message and stack trace even when debug is off.
     */
    public static void e(String tag, String s, Throwable tr) {
        Log.e("[NgPlugin]" + tag, s, tr);
    }

    public static void w(String tag, String format, Object... outArgs) {
        if (debugEnabled) {
            Log.w("[NgPlugin]" + tag, formatMessage(format, outArgs));
        }
    }

    public static void e(String tag, String format, Object... outArgs) {
        if (debugEnabled) {
            Log.e("[NgPlugin]" + tag, formatMessage(format, outArgs));
        }
    }
    /**
     * With no arguments the format is returned untouched, so a stray '%' in plain text cannot make
     * String.format throw.
     */
    private static String formatMessage(String format, Object... outArgs) {
        if (outArgs.length == 0) {
            return format;
        }
        return String.format(format, outArgs);
    }

    public static void detail(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (debugEnabled) {
            Log.d("[NgPluginDetail]", s);
        }
    }

    /**
     * Logs only the throwable's message, at debug level and only with debug on; a null or empty
     * message logs nothing.
     */
    public static void logStackTrace(Throwable e) {
        d(e.getMessage());
    }

    public static void setDebug(boolean enabled){
        debugEnabled = enabled;
    }
}
