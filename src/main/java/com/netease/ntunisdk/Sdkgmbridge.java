/*
 * Connects a GM web page component to the SDK's plugin model. The constructor marks the channel as
 * secondary and non-paying. init builds one GmBridge and wires its token-request and page-close
 * events back out as extendFuncCall JSON messages. The game drives everything else through
 * extendFunc, a JSON dispatcher keyed by methodId. It covers page property setup, the role id and
 * opening the page, which first copies many global SDK properties into the static GmSettings. It
 * also relays results to whichever page host is live: NGWebView through ntExtendFunc, the
 * in-process GMWebviewActivity, or the IPC manager. init must run before extendFunc, since most
 * branches dereference mGmBridge.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkgmbridge extends SdkBase {
    private static final String CHANNEL = "gmbridge";
    private static final String TAG = "UniSDK gm_bridge";
    private static final String SDK_VERSION = "6.0.2";
    /**
     * Created by init and cleared by exit. Between those calls, extendFunc branches that use it
     * throw NullPointerException, which the catch at the end of extendFunc only logs.
     */
    private GmBridge mGmBridge;
    /**
     * Language passed in ntSetGMProp, kept only as the last fallback of setLanguage when neither
     * an explicit language nor LANGUAGE_CODE is available.
     */
    private String oldLanguageCode;
    /**
     * Set whenever a language from setLanguage or LANGUAGE_CODE is applied; once non-empty it
     * stops a later ntSetGMProp from overriding the language.
     */
    private String newLanguageCode;
    /**
     * Set only by setLanguage with a non-empty value; once set, ntOpenGMPage no longer re-applies
     * LANGUAGE_CODE, so the explicit choice survives reopening the page.
     */
    private String newExtendLanguageCode;

    public Sdkgmbridge(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL",1);
        setPropInt("INNER_MODE_NO_PAY",1);
    }

    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        // Repeated init calls reuse the existing bridge and its listeners, while the string
        // preload and finishInit below still run every time.
        if(mGmBridge == null) {
            UniSdkUtils.d(TAG, "mGmBridge is null");
            mGmBridge = new GmBridge(this.myCtx);
            mGmBridge.setDebug(UniSdkUtils.isDebug);
            // Tokens are not produced here: the request goes out as {"methodId":"genToken"}
            // through extendFuncCall, and the answer comes back later through the
            // ntSetGenTokenResponse branch of extendFunc.
            mGmBridge.setTokenRequest(new ITokenRequest() {
                @Override
                public void doRequest() {
                    UniSdkUtils.d(TAG, "call TokenRequest");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("methodId", "genToken");
                    } catch(JSONException e) {
                        UniSdkUtils.e(TAG, "init genToken JSONException: " + e.getMessage());
                    }

                    Sdkgmbridge.this.extendFuncCall(object.toString());
                }
            });
            // Reports the page closing to the game as {"methodId":"onWebClose"} over the same
            // extendFuncCall path as token requests.
            mGmBridge.setWebCloseListener(new IWebCloseListener() {
                @Override
                public void onWebClose() {
                    UniSdkUtils.d(TAG, "call onWebClose");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("methodId", "onWebClose");
                    } catch(JSONException e) {
                        UniSdkUtils.e(TAG, "init onWebClose JSONException: " + e.getMessage());
                    }

                    Sdkgmbridge.this.extendFuncCall(object.toString());
                }
            });
        }
        I18nManager.preGMStrings(this.myCtx);
        // init reports success with code 0 whether or not the bridge was newly built.
        listener.finishInit(0);
    }

    public void login() {
    }

    public void openManager() {
    }

    public void logout() {
    }

    public String getChannel() {
        return CHANNEL;
    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public void ntSetFloatBtnVisible(boolean visible) {
        super.ntSetFloatBtnVisible(visible);
    }

    public void checkOrder(OrderInfo info) {

    }

    /**
     * Destroying and nulling the bridge lets a later init build a fresh one with new listeners.
     */
    public void exit() {
        UniSdkUtils.d(TAG, "exit");
        if(mGmBridge != null) {
            mGmBridge.destroy();
            mGmBridge = null;
        }
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }
    public void sdkOnResume() {
        if(mGmBridge != null) {
            mGmBridge.sdkOnResume();
        }
    }

    public void sdkOnPause() {
        if(mGmBridge != null) {
            mGmBridge.sdkOnPause();
        }
    }

    public void upLoadUserInfo() {
    }
    /**
     * Pulls the GM_SCHEME_PFEFIX config entry through doConfigVal; ntOpenGMPage later reads the
     * same key with getPropStr and copies it into GmSettings.
     */
    protected void doSepcialConfigVal(JSONObject json)
    {
        doConfigVal(json,"GM_SCHEME_PFEFIX");
    }
    @Override
    public void extendFunc(String params) {
        UniSdkUtils.d(TAG, "extendFunc : " + params);
        try {
            JSONObject json = new JSONObject(params);
            // getString throws when methodId is missing, so such a message skips every branch and
            // is only logged by the catch at the end.
            String methodId = json.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            String channel = json.optString("channel");
            // Only handle calls without a channel or addressed to this channel
            if(TextUtils.isEmpty(channel) || this.getChannel().equalsIgnoreCase(channel)) {
                if("ntSetGMProp".equals(methodId)) {
                    this.initGmBridgeProp(json);
                    return;
                }

                if("ntSetRoleId".equals(methodId)) {
                    String roleId = json.optString("roleId");
                    this.mGmBridge.setRoleId(roleId);
                    return;
                }

                if("ntOpenGMPage".equals(methodId)) {
                    boolean enableRtl = true;
                    // LANGUAGE_CODE is applied on each open unless setLanguage gave an explicit
                    // value. For example, after setLanguage with "en", a LANGUAGE_CODE of "fr" is
                    // ignored here.
                    if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("LANGUAGE_CODE")) && TextUtils.isEmpty(this.newExtendLanguageCode)) {
                        newLanguageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
                        mGmBridge.setLanguage(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
                    }

                    if("1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"))) {
                        GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
                    }

                    // The camera setting is taken from the ngwebview plugin's own properties. If
                    // that plugin is not registered, GmSettings.CAMERA_PERMISSION keeps its
                    // previous value.
                    if(SdkMgr.getInst() != null && ((SdkBase)SdkMgr.getInst()).getSdkInstMap().containsKey("ngwebview")) {
                        String cameraPermission = ((SdkBase)((SdkBase)SdkMgr.getInst()).getSdkInstMap().get("ngwebview")).getPropStr("CAMERA_PERMISSION");
                        UniSdkUtils.d(TAG, "CAMERA_PERMISSION : " + cameraPermission);
                        int cameraPermissionValue = "1".equals(cameraPermission) ? 1 : 0;
                        GmSettings.CAMERA_PERMISSION = cameraPermissionValue;
                    }

                    GmSettings.UNISDK_PERMISSION_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS");
                    GmSettings.UNISDK_PERMISSION_TIPS2 = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS2");
                    GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_RECORD_TIPS");
                    // RTL stays on only when ENABLE_RTL is exactly 1; a missing property defaults
                    // to 0 and turns it off.
                    if(SdkMgr.getInst().getPropInt("ENABLE_RTL", 0) != 1) {
                        enableRtl = false;
                    }

                    GmSettings.IS_ENABLE_RTL = enableRtl;
                    GmSettings.USERAGENT_CHANNEL = SdkMgr.getInst().getChannel();
                    GmSettings.USERAGENT_JF_GAME_ID = SdkMgr.getInst().getPropStr("JF_GAMEID");
                    GmSettings.USERAGENT_UDID = SdkMgr.getInst().getUdid();
                    GmSettings.GM_SCHEME_PFEFIX = getPropStr("GM_SCHEME_PFEFIX");
                    // The -1 default marks the property as unset, so the value from ntSetGMProp is
                    // kept. For example, ntSetGMProp sets 1, the property is absent, getPropInt
                    // returns -1 and GmSettings keeps 1.
                    int dontShowLoading = SdkMgr.getInst().getPropInt("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", -1);
                    if(dontShowLoading != -1) {
                        GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = dontShowLoading;
                    }
                    int dontSetSensor = SdkMgr.getInst().getPropInt("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", -1);
                    if(dontSetSensor != -1) {
                        GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = dontSetSensor;
                    }

                    int singleProcess = SdkMgr.getInst().getPropInt("GM_WEBVIEW_SINGLE_PROCESS", -1);
                    if(singleProcess != -1) {
                        GmSettings.GM_WEBVIEW_SINGLE_PROCESS = singleProcess;
                    }

                    // SCR_ORIENTATION fills ORIENTATION only while it is still 0. For example,
                    // ntSetGMProp orientation 2 with SCR_ORIENTATION 1 leaves 2. A non-numeric
                    // value makes parseInt throw, which the catch logs, and the page is not
                    // opened.
                    if(Integer.parseInt(getPropStr("SCR_ORIENTATION", "0")) != 0 && GmSettings.ORIENTATION == 0) {
                        GmSettings.ORIENTATION = Integer.parseInt(getPropStr("SCR_ORIENTATION", "0"));
                    }

                    UniSdkUtils.d(TAG, "ConstProp.SCR_ORIENTATION : " + getPropStr("SCR_ORIENTATION", "0"));
                    GmSettings.WEBVIEW_ORBIT_VERSION = SdkMgr.getInst().getSDKVersion("webview_orbit");
                    UniSdkUtils.d(TAG, "webview_orbit version : " + SdkMgr.getInst().getSDKVersion("webview_orbit"));
                    GmSettings.IS_TURN_OFF_SENSOR = "1".equals(SdkMgr.getInst().getPropStr("TURN_OFF_SENSOR"));
                    String refer = json.optString("refer");
                    // The default "1" means the page opens through NGWebView unless the caller
                    // sends another value. The flag is static and also decides how ntDestroy and
                    // every later result is routed.
                    GmSettings.IS_OPEN_BY_NGWEBVIEW = "1".equals(json.optString("isOpenGMBridgeByNGWebView", "1"));
                    if(GmSettings.IS_OPEN_BY_NGWEBVIEW) {
                        GmSettings.NGWEBVIEW_PARAM = json.optString("ngwebviewParam");
                        this.mGmBridge.openGMPage(refer, GmSettings.NGWEBVIEW_PARAM);
                    }
                    else {
                        this.mGmBridge.openGMPage(refer);
                    }

                }
                else {
                    if("ntSetGenTokenResponse".equals(methodId)) {
                        String response = json.optString("response");
                        // Completes the genToken request that the token listener sent out in init.
                        this.mGmBridge.setGenTokenResponse(response);
                        return;
                    }

                    if("ntSetFloatBtnVisible".equals(methodId)) {
                        boolean visible = json.optBoolean("visible");
                        this.mGmBridge.setFloatBtnVisible(visible);
                        return;
                    }

                    if("ntReceiveMessage".equals(methodId)) {
                        String message = json.optString("message");
                        this.mGmBridge.receiveMessage(message);
                        return;
                    }

                    // When NGWebView hosts the page, closing is delegated to it by an
                    // NGWebViewClose message and the bridge itself is not destroyed.
                    if("ntDestroy".equals(methodId)) {
                        if(GmSettings.IS_OPEN_BY_NGWEBVIEW) {
                            JSONObject closeJson = new JSONObject();
                            closeJson.put("methodId", "NGWebViewClose");
                            SdkMgr.getInst().ntExtendFunc(closeJson.toString());
                            return;
                        }

                        this.mGmBridge.destroy();
                        return;
                    }

                    // The routing order is NGWebView first, then a live GMWebviewActivity in this
                    // process, then the IPC manager; if none is available, the call is dropped
                    // without a log.
                    if("gmbridge_call_js".equals(methodId)) {
                        String callParams = json.optString("params");
                        if(GmSettings.IS_OPEN_BY_NGWEBVIEW) {
                            // The same JSON object is rewritten in place, so NGWebView receives
                            // the original params with a new methodId and channel.
                            json.put("methodId", "gmbridgeCallJSByNgWebview");
                            json.put("channel", "ngwebview");
                            SdkMgr.getInst().ntExtendFunc(json.toString());
                            return;
                        }

                        GMWebviewActivity activity = GMWebviewActivity.getInstance();
                        if(activity != null) {
                            activity.jsCallback(callParams, "gmsdk.gmbridge_call_js");
                            return;
                        }

                        IPCBridgeManager ipcManager = this.mGmBridge.getIPCManager();
                        if(ipcManager != null) {
                            ipcManager.send(json.toString());
                            return;
                        }
                        return;
                    }

                    if("getUserTicketRes4gm".equals(methodId)) {
                        String result = json.optString("result");
                        if(GmSettings.IS_OPEN_BY_NGWEBVIEW) {
                            json.put("methodId", "getUserTicketRes4gmByNgWebview");
                            json.put("channel", "ngwebview");
                            SdkMgr.getInst().ntExtendFunc(json.toString());
                            return;
                        }

                        GMWebviewActivity activity = GMWebviewActivity.getInstance();
                        if(activity != null) {
                            // If the activity exists but no ticket callback name is stored,
                            // nothing is sent, and control ends at the return at the end of this
                            // branch.
                            if(!TextUtils.isEmpty(GMWebviewActivity.getUserTicketCallbackFunc)) {
                                activity.jsCallback(result, GMWebviewActivity.getUserTicketCallbackFunc);
                                return;
                            }
                        }
                        else {
                            IPCBridgeManager ipcManager = this.mGmBridge.getIPCManager();
                            if(ipcManager != null) {
                                ipcManager.send(json.toString());
                                return;
                            }

                            return;
                        }
                    }
                    else {
                        if("gmbridgeRes".equals(methodId)) {
                            String result = json.optString("result");
                            String method = json.optString("method");
                            if(GmSettings.IS_OPEN_BY_NGWEBVIEW) {
                                json.put("methodId", "gmbridgeResByNgWebview");
                                json.put("channel", "ngwebview");
                                SdkMgr.getInst().ntExtendFunc(json.toString());
                                return;
                            }

                            GMWebviewActivity activity = GMWebviewActivity.getInstance();
                            if(activity != null) {
                                // Maps the method name to the JS callback the page registered; an
                                // empty result means the response is silently dropped.
                                String callback = activity.getJScallback(method);
                                if(!TextUtils.isEmpty(callback)) {
                                    activity.jsCallback(result, callback);
                                    return;
                                }
                            }
                            else {
                                IPCBridgeManager ipcManager = this.mGmBridge.getIPCManager();
                                if(ipcManager != null) {
                                    ipcManager.send(json.toString());
                                    return;
                                }
                                return;
                            }
                            return;
                        }

                        // Language precedence: an explicit non-empty language, then LANGUAGE_CODE,
                        // then the language from ntSetGMProp. If all three are empty, the bridge
                        // language is left unchanged.
                        if("setLanguage".equals(methodId)) {
                            String language = json.optString("language");
                            if(!TextUtils.isEmpty(language)) {
                                this.newExtendLanguageCode = language;
                                this.newLanguageCode = language;
                                this.mGmBridge.setLanguage(language);
                                return;
                            }

                            // An empty language argument resets to LANGUAGE_CODE without clearing
                            // newExtendLanguageCode, so an earlier explicit value still blocks
                            // LANGUAGE_CODE in ntOpenGMPage.
                            if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"))) {
                                this.newLanguageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
                                this.mGmBridge.setLanguage(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
                                return;
                            }

                            if(!TextUtils.isEmpty(this.oldLanguageCode)) {
                                this.mGmBridge.setLanguage(this.oldLanguageCode);
                                return;
                            }
                        }
                        else {
                            // Unlike most ids, this one and ModuleBaseReInit are matched
                            // case-insensitively.
                            if("NGWebViewCallbackToWeb".equalsIgnoreCase(methodId)) {
                                if(GmSettings.IS_OPEN_BY_NGWEBVIEW) {
                                    // Only the channel is added, so NGWebView receives this
                                    // message with its methodId unchanged.
                                    json.put("channel", "ngwebview");
                                    SdkMgr.getInst().ntExtendFunc(json.toString());
                                    return;
                                }

                                GMWebviewActivity activity = GMWebviewActivity.getInstance();
                                IPCBridgeManager ipcManager = this.mGmBridge.getIPCManager();
                                if(activity == null) {
                                    if(ipcManager != null) {
                                        // The original params string is forwarded, not the JSON
                                        // object; in this branch the two carry the same content.
                                        ipcManager.send(params);
                                        return;
                                    }

                                    return;
                                }
                                else {
                                    // An in-process activity receives the full params along with
                                    // the callback_id, which it uses to match the pending JS call.
                                    String callbackId = json.optString("callback_id");
                                    activity.onJsCallback(callbackId, params);
                                    return;
                                }
                            }

                            if("ModuleBaseReInit".equalsIgnoreCase(methodId)) {
                                ModulesManager.getInst().reInit(this.myCtx);
                                return;
                            }
                        }
                    }

                    // Method ids that match no branch end here without any log.
                    return;
                }
            }

            return;
        }
        catch(Exception e) {
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    /**
     * Overwrites every GmSettings field it names. Absent keys become 0 or an empty string, except
     * cutout_black_border, which defaults to 1, so each ntSetGMProp call fully replaces the
     * earlier settings rather than merging with them.
     */
    private void initGmBridgeProp(JSONObject json) {
        GmSettings.ORIENTATION = json.optInt("orientation");
        GmSettings.THEME_TRANSLUCENT = json.optInt("theme_translucent");
        GmSettings.CUTOUT_MODE_SHORT_EDGES = json.optInt("cutout_mode_short_edges");
        GmSettings.CUTOUT_MARGIN = json.optInt("cutout_margin");
        GmSettings.CUTOUT_BLACK_BORDER = json.optInt("cutout_black_border",1);
        GmSettings.CUTOUT_BLACK_BORDER_COLOR = json.optString("cutout_black_border_color");
        GmSettings.WEBVIEW_BACKGROUND_COLOR = json.optString("webview_background_color");
        GmSettings.USERAGENT_EXTEND = json.optString("useragent_extend");
        GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = json.optInt("dont_show_loading_dialog_when_wait_token");
        GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = json.optInt("dont_set_screen_orientation_sensor_when_play_video");
        GmSettings.GM_WEBVIEW_SINGLE_PROCESS = json.optInt("gm_webview_single_process");
        GmSettings.GM_SHOW_LOADING = json.optInt("gmShowLoading");
        GmSettings.GM_USE_FONTS = json.optInt("gmUseFonts");
        String language = json.optString("language");
        // The language here only applies while no language from setLanguage or LANGUAGE_CODE has
        // been applied. For example, after LANGUAGE_CODE "fr" was applied on open, a later
        // ntSetGMProp with "de" is ignored.
        if(!TextUtils.isEmpty(language) && TextUtils.isEmpty(this.newLanguageCode)) {
            this.oldLanguageCode = language;
            this.mGmBridge.setLanguage(language);
        }
    }
}
