/* Stand-in for the downloader library's logger: android.util.Log. */
package com.dev.downloader.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
