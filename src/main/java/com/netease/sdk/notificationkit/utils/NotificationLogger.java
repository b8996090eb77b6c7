/*
 * Logs through android.util.Log only while a static debug flag is on. The flag starts false and is
 * set by setDebug, which turns it on only if a marker file exists under mounted external storage.
 * Every tag is the fixed prefix, optionally followed directly by a trace name. The overloads with
 * a Throwable log no matter what the flag says. All other calls stay silent until initDebug or
 * setDebug has found the file.
 */
package com.netease.sdk.notificationkit.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class NotificationLogger {
    private static final String LOG_TAG = "NotificationKit";
    /**
     * Read by every logging method except the Throwable overload, and assigned only in setDebug.
     */
    private static boolean isDebug = false;

    /**
     * The tag is the prefix joined to traceName with no separator, so traceName "Dl" gives the tag
     * "NotificationKitDl". createMsg runs only when the flag is on.
     */
    public static void d(String traceName, String fmt, Object... args) {
        if (isDebug) {
            Log.d((LOG_TAG + traceName), createMsg(fmt, args));
        }
    }

    public static void w(String traceName, String fmt, Object... args) {
        if (isDebug) {
            Log.w((LOG_TAG + traceName), createMsg(fmt, args));
        }
    }

    public static void e(String traceName, String fmt, Object... args) {
        if (isDebug) {
            Log.e((LOG_TAG + traceName), createMsg(fmt, args));
        }
    }

    /**
     * A null or empty msg returns before the flag is checked, so nothing is logged even in debug
     * mode.
     */
    public static void d(String traceName, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.d((LOG_TAG + traceName), msg);
        }
    }

    public static void w(String traceName, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.w((LOG_TAG + traceName), msg);
        }
    }

    public static void e(String traceName, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.e((LOG_TAG + traceName), msg);
        }
    }

    /**
     * Uses the bare prefix as the tag, with no trace name.
     */
    public static void d(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * Skips both the flag check and the empty-message check, so it always writes, together with
     * the stack trace.
     */
    public static void e(String traceName, String msg, Throwable tr){
        Log.e((LOG_TAG + traceName), msg, tr);
    }

    /**
     * With no args, fmt is returned untouched, so a literal '%' in it is not read as a format
     * specifier. With args, String.format can throw if the specifiers do not match the arguments.
     */
    private static String createMsg(String fmt, Object... args) {
        return args.length == 0 ? fmt : String.format(fmt, args);
    }

    /**
     * Checks for the file only while the flag is false, so once debug is on, later calls do not
     * look again.
     */
    public static void initDebug() {
        if (!isDebug) {
            setDebug();
        }
    }

    public static boolean getDebug() {
        return isDebug;
    }

    /**
     * Resets the flag to false first, so calling it again after the marker file is removed turns
     * logging off. Any exception while checking storage leaves the flag false. The result is
     * logged under the tag "trace" whatever the flag's value.
     */
    public static void setDebug() {
        isDebug = false;
        try {
            if (Environment.getExternalStorageState().
                    equals(Environment.MEDIA_MOUNTED)) {
                // The path is built from the external storage root, using File.separator between
                // its segments.
                String debugFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".data" + File.separator + "ntUniSDK" + File.separator + "base" + File.separator + "debug_log";
                File mFile = new File(debugFile);
                if (mFile.exists()) {
                    Log.d("trace", "LogUtils [setDebug] exist file = " + mFile.getAbsolutePath());
                    isDebug = true;
                }
            }
        } catch (Exception e) {
            Log.d("trace", "LogUtils [setDebug] Exception =" + e.toString());
            e.printStackTrace();
        }
        Log.d("trace", "LogUtils [setDebug] mIsDebug =" + isDebug);
    }
}
