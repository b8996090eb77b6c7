/*
 * Writes debug and error lines to logcat, prefixing every tag; String.valueOf logs a null message
 * as the text null.
 */
package com.netease.ntunisdk.external.protocol.utils;

import android.util.Log;

/** The protocol module's log. */
public class L {
    private static final String PREFIX = "UniProtocol ";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
