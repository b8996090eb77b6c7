/*
 * Wraps the AppsFlyer library behind static methods. init or _appsflyerInit stores the application
 * context and starts the library. The handle methods turn a JSON parameter string into a value map
 * and log it under a fixed event name. Every logEvent call uses the stored context, so an init
 * method is expected to run first; until then sContext is null.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.netease.advertSdk.base.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * AdvertMgr's AppsFlyer adapter: AdvertMgr calls these static methods by name for each ad event
 */
public class SdkAppsflyer {
    private static final String TAG = "SdkAppsflyer";
    private static Context sContext;

    public static void init(Context context, String devKey, String currency) {
        sContext = context.getApplicationContext();
        AppsFlyerLib.getInstance().init(devKey, null, sContext);
        // A null or empty currency leaves AppsFlyer's currency code as it was.
        if (currency != null && !currency.isEmpty()) {
            AppsFlyerLib.getInstance().setCurrencyCode(currency);
        }
        AppsFlyerLib.getInstance().start(sContext);
    }

    /** Restarts AppsFlyer with the data-access switches and the consent the game gives */
    public static void _appsflyerInit(Context context, AfData data) {
        sContext = context.getApplicationContext();
        // Only ever turns identifiers off; a false switch does not undo an earlier true.
        if (data.isDisableGaid()) {
            AppsFlyerLib.getInstance().setDisableAdvertisingIdentifiers(true);
        }
        if ((data.isGameDma() || data.isCmp() || data.isKoreaProtocolLauncher()) && data.getJsonObj() != null) {
            try {
                // A failed conversion is logged and skipped, so AppsFlyer still starts, just
                // without consent data.
                AppsFlyerLib.getInstance().setConsentData(JsonUtils.jsonToMap(data.getJsonObj()));
            } catch (Exception e) {
                Log.w(TAG, "consent: " + e);
            }
        }
        AppsFlyerLib.getInstance().start(sContext);
    }

    /**
     * Every event goes through here, so each is logged locally and sent with the context stored by
     * an init method.
     */
    private static void log(String event, Map<String, Object> values) {
        Log.d(TAG, event + " " + values);
        AppsFlyerLib.getInstance().logEvent(sContext, event, values);
    }

    /**
     * Parses param as a JSON object into a map. If parsing fails, e.g. for abc, the result is
     * {param=abc}; null or empty input gives an empty map.
     */
    private static Map<String, Object> values(String param) {
        try {
            return JsonUtils.jsonToMap(new JSONObject(param));
        } catch (Exception e) {
            Map<String, Object> values = new HashMap<>();
            if (param != null && !param.isEmpty()) {
                values.put("param", param);
            }
            return values;
        }
    }

    public static void handleLogin(String param) {
        log("af_login", values(param));
    }

    public static void handleRegister(String param) {
        log("af_complete_registration", values(param));
    }

    public static void handlePurchase(String param) {
        log("af_purchase", values(param));
    }

    /**
     * The level is sent as the single af_level value, without parsing.
     */
    public static void handleLevel(String level) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_level", level);
        log("af_level_achieved", values);
    }

    public static void handleCustomerUserId(String id) {
        AppsFlyerLib.getInstance().setCustomerUserId(id);
    }

    /**
     * The deep-link and lifecycle hooks only log.
     */
    public static void handleDeepLink() {
        Log.d(TAG, "handleDeepLink");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void handleCustomEvent(String event, String param) {
        log(event, values(param));
    }
}
