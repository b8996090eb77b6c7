/*
 * A lazy singleton that gathers Build, runtime, locale, display and memory facts into an
 * insertion-ordered map and serializes it as JSON. getDeviceInfoStr collects them on first use,
 * while the map is empty. Later calls return the same values and ignore the context they are
 * given. The display and memory keys appear only if a context was set before collecting.
 */
package com.netease.messiah;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The device facts that go with a crash report (Dump)
 */
public class DeviceInfo {
    private static DeviceInfo instance = null;
    private Context mCtx = null;
    /**
     * LinkedHashMap keeps put order, so the JSON lists keys as they were collected. The map is not
     * synchronized, and getDeviceInfo returns this same map.
     */
    private final Map<String, String> mInfo = new LinkedHashMap<>();

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void setCtx(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Calling this again overwrites the same keys rather than adding new entries.
     */
    public void collectDeviceInfo() {
        mInfo.put("manufacturer", Build.MANUFACTURER);
        mInfo.put("brand", Build.BRAND);
        mInfo.put("model", Build.MODEL);
        mInfo.put("os_version", Build.VERSION.RELEASE);
        mInfo.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // The first supported ABI is the preferred one, and the value is the empty string when the
        // list is empty.
        mInfo.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        mInfo.put("cpu_count", String.valueOf(Runtime.getRuntime().availableProcessors()));
        mInfo.put("locale", Locale.getDefault().toString());
        if (mCtx != null) {
            DisplayMetrics metrics = mCtx.getResources().getDisplayMetrics();
            mInfo.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
            mInfo.put("density_dpi", String.valueOf(metrics.densityDpi));
            ActivityManager am = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memory);
                // totalMem is in bytes.
                mInfo.put("total_memory", String.valueOf(memory.totalMem));
            }
        }
    }

    /** The collected facts as a JSON object string */
    public String getDeviceInfoStr(Context ctx) {
        // Collection happens only while the map is empty, so ctx matters only on the first call
        // that finds it empty.
        if (mInfo.isEmpty()) {
            setCtx(ctx);
            collectDeviceInfo();
        }
        // Every value is a string, so sdk_int appears as "30" rather than 30.
        return new JSONObject(mInfo).toString();
    }

    public Map<String, String> getDeviceInfo() {
        return mInfo;
    }
}
