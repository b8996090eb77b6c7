package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

/** The device's id for the UniSDK: its ANDROID_ID, or, where the game may not read it, an id made once and kept. */
public class DeviceUtils {
    public static String getDeviceUDID(Context context, boolean noAndroidId, boolean fakeAndroidId) {
        return noAndroidId || fakeAndroidId ? UniSdkUtils.getKeptDeviceId(context) : UniSdkUtils.getUnisdkDeviceId(context);
    }
}
