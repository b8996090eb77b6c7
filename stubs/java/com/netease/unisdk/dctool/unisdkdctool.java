package com.netease.unisdk.dctool;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the native dctool library (device diagnostics sent to NetEase), which is not rebuilt: init reports
 * an upload id made here for this run, nothing is uploaded, there is no SDK log, and the only prop is its version.
 */
public class unisdkdctool {
    public static void ntInitConfigOfdctool(Activity activity, final unisdkdctoolListener listener) {
        final String uploadId = UUID.randomUUID().toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUploadID(uploadId);
            }
        });
    }

    public static String ntGetSDKLog() {
        return "";
    }

    public static String ntGetProp(String key) {
        return "version".equals(key) ? "stand-in" : "";
    }
}
