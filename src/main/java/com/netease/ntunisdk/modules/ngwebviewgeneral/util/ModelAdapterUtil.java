package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.os.Build;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;

/** Emulators report rotations the web view can't follow, so its sensor-driven relayout is skipped there. */
public class ModelAdapterUtil {
    private static boolean problemDevice;

    public static void init(WebViewConfig config) {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        problemDevice = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    public static boolean isProblemDeviceOrMulator() {
        return problemDevice;
    }
}
