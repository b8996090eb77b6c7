/*
 * Static helpers shared by the SDK: logging wrappers where only the debug level obeys isDebug,
 * device and app identity lookups, transaction ids built from the device id, and a recursive scrub
 * that strips IP-address strings from a JSON tree. getTransid calls getUnisdkDeviceId, which falls
 * back to getKeptDeviceId's stored id when the system gives no ANDROID_ID.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniSdkUtils {
    public static boolean isDebug = false;

    private static final Pattern IP = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$|^[0-9a-fA-F:]+:[0-9a-fA-F:]*$");

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** A new transaction id: device id and time */
    public static String getTransid(Context ctx) {
        // For example "a1b2_1234567890123_4821": the device id, the current milliseconds, then a
        // random number from 0 to 9999.
        return getUnisdkDeviceId(ctx) + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /** ANDROID_ID, or a random id kept in the app's preferences where there is none */
    public static String getUnisdkDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.isEmpty() ? getKeptDeviceId(ctx) : id;
    }

    /** a random id made once and kept in the app's preferences */
    public static String getKeptDeviceId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
        String id = sp.getString("unisdk_device_id", null);
        // The id is made on the first call and read back afterwards, so it stays the same while
        // the app's preferences last; apply writes it asynchronously.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("unisdk_device_id", id).apply();
        }
        return id;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Removes every value that is an IP address, in nested objects and arrays too */
    public static void traverseJSONObject2removeIP(JSONObject obj) {
        if (obj == null) {
            return;
        }
        Iterator<String> keys = obj.keys();
        // Matching keys are gathered here and removed after the loop, because removing them while
        // iterating obj.keys() would disturb that iterator.
        List<String> ipKeys = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.opt(key);
            if (value instanceof JSONObject) {
                traverseJSONObject2removeIP((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Only object elements are searched: optJSONObject gives null for strings or
                    // nested arrays, and the recursive call returns at once on null.
                    traverseJSONObject2removeIP(array.optJSONObject(i));
                }
            } else if (value instanceof String && IP.matcher((String) value).matches()) {
                ipKeys.add(key);
            }
        }
        for (String key : ipKeys) {
            obj.remove(key);
        }
    }
}
