package com.netease.mpay.oversea.web;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web pages' bridge: the injected NMOJSBridgeCommon script calls the app with alert(JSON) where "method" names
 * the call and "data" carries its argument (onError carries "request_id" and "code"); dispatch hands it to the page's
 * listener. getSdkConfig is the JSON the script is given for sdk_config_template.
 */
public class InjectedBridgeApi {
    private final Activity activity;
    private final Config config;
    private final InjectedJsInterface listener;

    public InjectedBridgeApi(Activity activity, Config config, InjectedJsInterface listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    /** True when the message was a bridge call (it is then handled); false for an ordinary alert, or getSDKToken from a page off the whitelist. */
    public boolean dispatch(String message, boolean whitelisted) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        String data = call.optString("data");
        switch (call.optString("method")) {
            case "alert": listener.alert(data); break;
            case "toast": listener.toast(data); break;
            case "closeWindow": listener.closeWindow(); break;
            case "onReady": listener.onReady(); break;
            case "onUserLogin": listener.onUserLogin(data); break;
            case "onPNLogin": listener.onPNLogin(data); break;
            case "onSetSpwd": listener.onSetSpwd(data); break;
            case "onError": listener.onError(call.optInt("request_id"), call.optString("code")); break;
            case "saveMigrateCode": listener.saveMigrateCode(data); break;
            case "screenShot": listener.screenShot(); break;
            case "saveToClipboard": listener.saveToClipboard(data); break;
            case "onProgress": listener.onProgress(call.optInt("data")); break;
            case "openLinkInNativeBrowser": listener.openLinkInNativeBrowser(data); break;
            case "onVerify": listener.onVerify(data); break;
            case "getSDKToken": if (!whitelisted) return false; listener.getSDKToken(); break;
            case "postMsgToNative": listener.postMsgToNative(data); break;
            default: return false;
        }
        return true;
    }

    public String getSdkConfig() {
        JSONObject sdk = new JSONObject();
        try {
            sdk.put("version_code", config.versionCode).put("landscape", config.isLandscape).put("debug", config.debug);
        } catch (JSONException e) {
            // fixed keys
        }
        return sdk.toString();
    }
}
