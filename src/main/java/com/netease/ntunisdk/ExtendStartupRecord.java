package com.netease.ntunisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Records the app's starts in the preferences "extend_startup": the cold start's time to the first resume
 * (cold_start_ms), the number of cold starts and the number of restarts
 */
public class ExtendStartupRecord {
    private static SharedPreferences sPrefs = null;
    private static long sAttachTime = 0;
    private static boolean sRecorded = false;

    public static void onAttachBaseContext(Context context) {
        sAttachTime = SystemClock.elapsedRealtime();
        sRecorded = false;
        sPrefs = context.getSharedPreferences("extend_startup", Context.MODE_PRIVATE);
        sPrefs.edit().putInt("cold_starts", sPrefs.getInt("cold_starts", 0) + 1).apply();
    }

    /** On the first resume after a cold start, writes how long the start took */
    public static void rewrite() {
        if (sPrefs == null || sRecorded) {
            return;
        }
        sRecorded = true;
        sPrefs.edit().putLong("cold_start_ms", SystemClock.elapsedRealtime() - sAttachTime).apply();
    }

    public static void onRestart() {
        if (sPrefs != null) {
            sPrefs.edit().putInt("restarts", sPrefs.getInt("restarts", 0) + 1).apply();
        }
    }
}
