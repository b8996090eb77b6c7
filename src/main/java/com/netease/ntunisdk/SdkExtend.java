/*
 * Acts as the "extend" channel of the SdkBase framework: it does no real login, payment or
 * sharing, and instead routes lifecycle events and JSON extendFunc requests to the
 * ExtendFuncManager singleton. init must run first, because it hands this instance to
 * ExtendFuncManager, HotspotInfo and NetworkCardInfo before any requests are dispatched. Login
 * state lives in the inherited UIN, SESSION and LOGIN_STAT properties, which login writes and the
 * getters read back.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkExtend extends SdkBase {

    private static final String TAG = "SdkExtend";
    private static final String CHANNEL = "extend";
    private static final String SDK_VERSION = "1.2.1";

    public SdkExtend(Context ctx) {
        super(ctx);
        // Both inner-mode properties are set to 1 in the constructor, so they are already in place
        // before init or any other call.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener cb) {
        setFeature("FEATURE_HAS_SHARE", true);

        UniSdkUtils.d(TAG, "init...");

        // From here on, extendFunc, sdkOnResume and sdkOnActivityResult all forward to this
        // singleton together with this instance.
        ExtendFuncManager.getInstance().init(this);

        // 注册热点
        HotspotInfo.getInstance().registerReceiver(myCtx);

        NetworkCardInfo.getInstance().setSdkExtend(this);

        // The callback always receives 0, so cb must be non-null.
        cb.finishInit(0);
    }

    @Override
    public void share(ShareInfo shareInfo) {

    }

    @Override
    public void login() {
        // Login keeps fixed uid and session strings, sets LOGIN_STAT to 1 and reports 0, with no
        // user interaction.
        String uin = "SdkExtendUid";
        String session = "SdkExtendSession";
        setPropStr("UIN", uin);
        setPropStr("SESSION", session);
        setPropInt("LOGIN_STAT", 1); // 表示登录成功
        loginDone(0);
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getLoginSession() {
        // When hasLogin() is false, the session getter returns "not_login" and getLoginUid returns
        // an empty string.
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void sdkOnResume() {
        // The startup record is rewritten before the manager's onResume runs, so that work already
        // sees the updated record.
        ExtendStartupRecord.rewrite();

        ExtendFuncManager.getInstance().onResume(this, myCtx);
    }

    @Override
    public void sdkOnRestart() {
        ExtendStartupRecord.onRestart();
    }


    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc: " + json);

        String channel = "";
        try {
            JSONObject paramObj = new JSONObject(json);

            String method = paramObj.optString("methodId");
            channel = paramObj.optString("channel");
            // A request with no channel, or with "extend" in any case (for example "EXTEND"), goes
            // on to the manager. Any other channel returns with no callback.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            ExtendFuncManager.getInstance().extendFunc(method, paramObj, this, myCtx);
        } catch (JSONException ex) {
            ex.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + ex.getMessage());
            // channel is still empty when the JSON itself failed to parse, so such requests get no
            // reply. It is non-empty only when the exception came after parsing, in which case the
            // reparse succeeds and the caller receives the request echoed back with UNKNOWN_ERROR.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject paramObj = new JSONObject(json);
                    paramObj.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    paramObj.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(paramObj.toString());
                } catch (JSONException ex2) {
                }
            }
        }
    }

    /**
     * Works like the single-argument extendFunc, except that the extra objects are passed on to
     * the manager.
     */
    @Override
    public void extendFunc(String json, Object... obj) {
        UniSdkUtils.i(TAG, "extendFunc: " + json + ", " + Arrays.toString(obj));

        String channel = "";
        try {
            JSONObject paramObj = new JSONObject(json);

            String method = paramObj.optString("methodId");
            channel = paramObj.optString("channel");
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            ExtendFuncManager.getInstance().extendFunc(method, paramObj, this, myCtx, obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + ex.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject paramObj = new JSONObject(json);
                    paramObj.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    paramObj.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(paramObj.toString());
                } catch (JSONException ex2) {
                }
            }
        }
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Share channel 308 is claimed by this channel. Any other value returns an empty string.
        if (shareInfo.getShareChannel() == 308) {
            return getChannel();
        }
        return "";
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
    }

    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        // The modules manager needs the context from init before it can receive onCreate.
        ModulesManager.getInst().init(myCtx);
        ModulesManager.getInst().onCreate(savedInstanceState);

        // Debug logging for the module layer is switched on for every run, not only debug builds.
        LogModule.isDebug = true;
    }
}
