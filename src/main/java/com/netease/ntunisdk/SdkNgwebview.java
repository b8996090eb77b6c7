/*
 * Runs the ngwebview channel, which only drives an in-game web view. extendFunc reads the JSON
 * call's methodId and routes it either to the NgWebView singleton or, for callbacks to an open
 * page, to NgWebviewProxy2. openURL turns the call's fields and the SDK props into a WebViewConfig
 * before opening. The lifecycle overrides pass the game activity's events to NgWebView, and the
 * account and pay calls do nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

import org.json.JSONObject;

/**
 * The "ngwebview" channel: what the game and the GM bridge send it (NGWebViewOpenURL and the others below, with
 * their flags as "1"/"0" strings) drives the in-game web view (NgWebView, NgWebviewProxy2).
 */
public class SdkNgwebview extends SdkBase {
    /**
     * This log tag is used by every message of this class.
     */
    private static final String TAG = "UniSDK Ngwebview";
    private static final String CHANNEL = "ngwebview";
    private static final String VERSION = "6.5";

    /**
     * Sets the two INNER_MODE feature flags; the login and pay calls below are empty.
     */
    public SdkNgwebview(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // There is nothing to set up, so init reports code 0 at once.
        listener.finishInit(0);
    }

    @Override
    public void extendFunc(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String channel = json.optString("channel");
            // A call that names no channel is taken. A call that names another channel is ignored;
            // the comparison ignores case, so "NGWEBVIEW" passes.
            if (!TextUtils.isEmpty(channel) && !CHANNEL.equalsIgnoreCase(channel)) {
                return;
            }
            String methodId = json.optString("methodId");
            // The methods above the proxy check work without an open page. The callback methods
            // below it need NgWebviewProxy2's instance, and when that is null they are only
            // logged.
            NgWebviewProxy2 proxy = NgWebviewProxy2.getInstance();
            if ("NGWebViewOpenURL".equals(methodId)) {
                openURL(json);
            } else if ("NGWebViewClose".equals(methodId)) {
                NgWebView.getInst().closeWebView(myCtx);
            } else if ("NGWebViewLoadNewUrl".equals(methodId)) {
                NgWebView.getInst().loadNewUrl(myCtx, json.optString("url"));
            } else if ("NGWebViewExecuteJSText".equals(methodId)) {
                NgWebView.getInst().executeJSText(json.optString("JSText"));
            } else if ("NGWebViewUpdateSizeAndLocation".equals(methodId)) {
                NgWebView.getInst().updateWebView(myCtx, json.optString("location"), json.optString("size"));
            } else if ("NGWebViewControl".equals(methodId)) {
                NgWebView.getInst().controlWebView(myCtx, json.optString("action"));
            } else if (proxy == null) {
                UniSdkUtils.d(TAG, methodId + ": no web view is open");
            } else if ("NGWebViewCallbackToWeb".equals(methodId)) {
                // Hands the page the whole call's JSON, not only a result field.
                proxy.onJsCallback(json.optString("callback_id"), params);
            } else if ("gmbridgeCallJSByNgWebview".equals(methodId)) {
                proxy.jsCallbackOfGmbridge(json.optString("params"), "gmsdk.gmbridge_call_js");
            } else if ("gmbridgeResByNgWebview".equals(methodId) || "getUserTicketRes4gmByNgWebview".equals(methodId)) {
                // Both kinds of answer go back to the page's callback_id with the result string.
                proxy.onJsCallback(json.optString("callback_id"), json.optString("result"));
            }
        } catch (Exception e) {
            // Bad JSON, or any failure in the handlers, is logged and dropped, and the caller gets
            // nothing back.
            UniSdkUtils.e(TAG, "extendFunc: " + e.getMessage());
        }
    }

    // the game's activity hands its lifecycle to every channel; the web view's pages follow it

    @Override
    public void sdkOnCreate(Bundle bundle) {
        NgWebView.getInst().onCreate(myCtx, bundle);
    }

    @Override
    public void sdkOnResume() {
        NgWebView.getInst().onResume();
    }

    @Override
    public void sdkOnPause() {
        NgWebView.getInst().onPause();
    }

    @Override
    public void sdkOnRestart() {
        NgWebView.getInst().onRestart();
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebView.getInst().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        NgWebView.getInst().onWindowFocusChanged(hasFocus);
    }

    /**
     * Missing numbers become 0 and missing strings become empty. The progress bar and permission
     * tip are on only for "1". Single process and float view are off only for "0": with
     * isFloatView absent, the default "1" gives true, and "false" gives true too.
     */
    private void openURL(JSONObject json) {
        WebViewConfig config = new WebViewConfig();
        config.setWidth(json.optInt("width"));
        config.setHeight(json.optInt("height"));
        config.setX(json.optInt("x"));
        config.setY(json.optInt("y"));
        config.setWebviewCtx(json.optString("webviewCtx"));
        config.setOrientation(json.optInt("orientation"));
        config.setBackgroundColor(json.optString("backgroundColor"));
        config.setBlackBorderColor(json.optString("blackBorderColor"));
        config.setAdditionalUserAgent(json.optString("gmbridgeUseragentExtend"));
        config.setShowProgressBar("1".equals(json.optString("isShowProgressBar")));
        config.setEnablePermissionTip("1".equals(json.optString("enablePermissionTip")));
        config.setSingleProcess(!"0".equals(json.optString("isSingleProcess", "1")));
        config.setFloatView(!"0".equals(json.optString("isFloatView", "1")));
        // Set only when the key is present; otherwise WebViewConfig keeps its own value.
        if (json.has("navigationBarVisible")) {
            config.setNavigationBarVisible("1".equals(json.optString("navigationBarVisible")));
        }
        // These four values come from the SDK's props, not from the call.
        config.setChannelID(SdkMgr.getInst().getChannel());
        config.setYYGameID(SdkMgr.getInst().getPropStr("JF_GAMEID"));
        config.setLanguageCode(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
        config.setTurnOffSensor("1".equals(SdkMgr.getInst().getPropStr("TURN_OFF_SENSOR")));
        String url = json.optString("URLString");
        // isGmbridge "1" opens the page through openGMPage, and anything else goes through
        // openWebView.
        if ("1".equals(json.optString("isGmbridge"))) {
            NgWebView.getInst().openGMPage(myCtx, url, config);
        } else {
            NgWebView.getInst().openWebView(myCtx, url, config);
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    /**
     * The channel has no account: uid and session are null, and the login, logout, manager,
     * user-info and order calls below are empty.
     */
    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }
}
