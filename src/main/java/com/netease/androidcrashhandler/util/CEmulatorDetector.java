/*
 * Guesses whether the app runs in an emulator by matching lowercased build properties against
 * fixed substrings; the context argument is not used.
 */
package com.netease.androidcrashhandler.util;

import android.content.Context;
import android.os.Build;

public class CEmulatorDetector {
    /**
     * 根据系统属性判断是否运行在模拟器上
     */
    public static boolean detectLocal(Context context) {
        // Null fields become empty strings so the checks on them cannot throw; MANUFACTURER,
        // PRODUCT and BOARD are lowercased directly.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase();
        String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase();
        // A single match is enough, e.g. hardware ranchu returns true whatever the other fields
        // hold.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || model.contains("emulator") || model.contains("android sdk built for")
                || Build.MANUFACTURER.toLowerCase().contains("genymotion")
                || Build.PRODUCT.toLowerCase().contains("mumu") || Build.BOARD.toLowerCase().contains("bluestacks");
    }
}
