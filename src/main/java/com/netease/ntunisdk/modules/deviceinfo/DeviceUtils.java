package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** The device's id for the UniSDK: its ANDROID_ID, or, where the game may not read it, an id made once and kept. */
public class DeviceUtils {
    public static String getDeviceUDID(Context context, boolean noAndroidId, boolean fakeAndroidId) {
        if (!noAndroidId && !fakeAndroidId) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        }
        SharedPreferences prefs = context.getSharedPreferences("unisdk_deviceinfo", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
