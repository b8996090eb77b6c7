package com.netease.advertSdk;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.advertSdk.base.JsonUtils;

/**
 * AdvertMgr's Firebase adapter: AdvertMgr calls these static methods by name for each ad event
 */
public class SdkFirebase {
    private static FirebaseAnalytics sAnalytics;

    public static void init(Context context) {
        sAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void handleCustomEvent(String event, String param) {
        if (sAnalytics != null) {
            sAnalytics.logEvent(event, JsonUtils.jsonStringToBundle(param));
        }
    }
}
