/*
 * Plugs a notification module into the UniSDK base as a second channel with payment turned off. On
 * init it reads LANGUAGE_CODE from the SDK manager, passes it to NotificationUtils, then reports
 * success. The language can later be changed through extendFunc with a JSON command. Account,
 * order and manager hooks do nothing.
 */
package com.netease.sdk.notification;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import org.json.JSONObject;

public class SDKNotificationKit extends SdkBase {
    private static final String TAG = "UniSDK NotificationKit";
    private static final String CHANNEL = "notificationkit";
    private static final String VER = "1.6.0";

    public SDKNotificationKit(Context activity) {
        super(activity);
        super.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        super.setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    public void init(OnFinishInitListener callback) {
        UniSdkUtils.d("UniSDK NotificationKit", "init Version " + VER);
        // The prop falls back to null when unset, and that null is passed on to NotificationUtils
        // unchanged.
        String languageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", null);
        UniSdkUtils.d("UniSDK NotificationKit", "init notification_kit language: " + languageCode);
        NotificationUtils.setLanguageCode(languageCode);
        UniSdkUtils.d("UniSDK NotificationKit", "onInitFinish: OK");
        // Init has no failing path, so the listener always gets code 0 once the language is set.
        callback.finishInit(0);
    }

    /**
     * Login, logout and the account hooks below are empty; the uid and session getters return
     * null.
     */
    public void login() {

    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    public void upLoadUserInfo() {

    }

    public void openManager() {

    }

    /**
     * Only a methodId of setLanguage, in any letter case, is acted on. For example,
     * {"methodId":"SETLANGUAGE","language":"fr"} sets "fr". Without a language key, the
     * LANGUAGE_CODE prop is used instead. Input that is not valid JSON leaves the language
     * unchanged.
     */
    @Override
    public void extendFunc(String params) {
        try {
            JSONObject message = new JSONObject(params);
            String methodId = message.optString("methodId");
            UniSdkUtils.d("UniSDK NotificationKit", "extendFunc:" + methodId);
            if ("setLanguage".equalsIgnoreCase(methodId)) {
                String languageCode = message.optString("language", SdkMgr.getInst().getPropStr("LANGUAGE_CODE", null));
                NotificationUtils.setLanguageCode(languageCode);
            }
        } catch (Exception ex) {
        }
    }
}
