/*
 * Adapts the AppsFlyer library into the SdkBase channel model as a secondary, non-paying
 * advertising channel with no login of its own. Requests arrive as JSON through extendFunc, which
 * checks the channel field and then dispatches on methodId. Asynchronous results are returned by
 * adding fields to the same request object and passing it to extendFuncCall. Several branches, as
 * well as gameLoginSuccess, build an AfData with one mode flag set and hand it to
 * SdkAppsflyer._appsflyerInit. gameLoginSuccess and the disableAccessData method share the
 * disableAccessDataCalled flag, so the GAID-disabling setup runs at most once per instance.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.netease.advertSdk.AfData;
import com.netease.advertSdk.SdkAppsflyer;
import com.netease.advertSdk.Utils;
import com.netease.advertSdk.base.JsonUtils;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkAppsflyerAd extends SdkBase {

    private static final String TAG = "SdkAppsflyerAd";
    private static final String VER = "6.13.0";
    private static final String CHANNEL = "appsflyer";
    private static final String METHOD_GENERATE_ONELINK = "generateOneLink";
    private static final String METHOD_SET_SHARING_FILTER = "setSharingFilterForPartners";
    private static final String METHOD_VALIDATE_LOG_PURCHASE = "validateAndLogInAppPurchase";
    private static final String METHOD_DISABLE_ACCESS_DATA = "disableAccessData";
    private static final String METHOD_SET_CONSENT_DATA = "setConsentData";
    // 支持在没有启动渠道的时候调用的方法
    private static final String NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB = "onProtocolListChangedCallback";
    private static final String NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT = "cmpOnUpdateConsent";
    /**
     * Methods that may be called with an empty channel field. The set is filled once in the static
     * block and is only read by the channel check in extendFunc.
     */
    private static final Set<String> sNoChnlMethodWLSet = new HashSet<>();

    static {
        sNoChnlMethodWLSet.add(NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT);
        sNoChnlMethodWLSet.add(NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB);
    }

    /**
     * Set after the first GAID-disabling init, whether gameLoginSuccess or the disableAccessData
     * method triggered it. It is never reset, so any later request of either kind does nothing.
     */
    private boolean disableAccessDataCalled = false;

    public SdkAppsflyerAd(Context context) {
        super(context);
        // Flags this channel as secondary, non-paying and advertising through base-class features.
        // No login or payment is implemented, which is why the account methods below are empty.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_ADVERTISING_CHANNEL", true);
    }

    /**
     * Reports success with code 0 at once. This class does its AppsFlyer work in gameLoginSuccess
     * and extendFunc, not here.
     */
    public void init(OnFinishInitListener onfinishinitlistener) {
        onfinishinitlistener.finishInit(0);
    }

    protected void gameLoginSuccess() {
        // Runs only when Utils.disableAccessData() returns true and no earlier call has already
        // done this setup. The minor status falls back to -1 when GP_MINOR_STATUS is unset.
        if (Utils.disableAccessData() && !disableAccessDataCalled) {
            int minorStatus = SdkMgr.getInst().getPropInt("GP_MINOR_STATUS", -1);
            AfData afData = new AfData();
            afData.setDisableGaid(true);
            afData.setMinorStatus(minorStatus);
            SdkAppsflyer._appsflyerInit(myCtx, afData);

            disableAccessDataCalled = true;
        }
    }

    @Override
    public void extendFunc(String jsonStrPara) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStrPara);
        String channel = "";
        try {
            final JSONObject jsonObject = new JSONObject(jsonStrPara);
            String methodId = jsonObject.optString("methodId");
            channel = jsonObject.optString("channel");

            // && binds tighter than ||, so a request passes only if its channel is empty and its
            // methodId is whitelisted, or if its channel is exactly appsflyer. For example,
            // cmpOnUpdateConsent with channel "" passes, generateOneLink with channel "" is
            // rejected, and any other non-empty channel is rejected. Rejected requests get no
            // reply.
            if (TextUtils.isEmpty(channel) && !sNoChnlMethodWLSet.contains(methodId)
                    || !TextUtils.isEmpty(channel) && !CHANNEL.equals(channel)) {
                UniSdkUtils.e(TAG, "invalid channel");
                return;
            }

            if (METHOD_GENERATE_ONELINK.equals(methodId)) {
                // 生成 oneLink，在游戏客户端本地调用SDK接口生成专属的 oneLink 链接
                generateOneLink(jsonObject);
                // SetSharingFilterForPartner 接口用于指定不需要 AppsFlyer 开启或使用的合作渠道
            } else if (METHOD_SET_SHARING_FILTER.equals(methodId)) {
                String partners = jsonObject.optString("partners");
                // A comma list such as "a,b" is split into an array. Otherwise the whole string is
                // passed as a single partner, which is the empty string when partners is absent.
                if (partners.contains(",")) {
                    String[] partnersArray = partners.split(",");
                    AppsFlyerLib.getInstance().setSharingFilterForPartners(partnersArray);
                } else {
                    AppsFlyerLib.getInstance().setSharingFilterForPartners(partners);
                }

                // 内购回执校验结果的回调方法
            } else if (METHOD_VALIDATE_LOG_PURCHASE.equals(methodId)) {
                // The listener is registered before the validation call below so that it is in
                // place for the result. Each callback adds errCode (0 on success, -1 on failure)
                // and an empty data object to the original request and echoes it back.
                AppsFlyerLib.getInstance().registerValidatorListener(myCtx, new AppsFlyerInAppPurchaseValidatorListener() {
                    public void onValidateInApp() {
                        UniSdkUtils.d(TAG, "Purchase validated successfully");
                        try {
                            //Success
                            jsonObject.put("errCode", 0);
                            jsonObject.put("data", new JSONObject());
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onValidateInAppFailure(String error) {
                        UniSdkUtils.d(TAG, "onValidateInAppFailure called: " + error);
                        try {
                            //Error
                            jsonObject.put("errCode", -1);
                            jsonObject.put("errMsg", error);
                            jsonObject.put("data", new JSONObject());
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                String publicKey = jsonObject.optString("publicKey");
                String signature = jsonObject.optString("signature");
                String originalJson = jsonObject.optString("originalJson");
                String price = jsonObject.optString("price");
                String currency = jsonObject.optString("currency");
                JSONObject addiObj = jsonObject.optJSONObject("additionalParameters");
                // Every argument is read from the request as a string, with missing ones empty.
                // additionalParameters is converted to a map and then to a string through
                // JsonUtils before it is passed.
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(myCtx, publicKey, signature, originalJson, price, currency, JsonUtils.obj2str(JsonUtils.jsonToMap(addiObj)));
            } else if (METHOD_DISABLE_ACCESS_DATA.equals(methodId)) {
                // Does the same setup as gameLoginSuccess but without the
                // Utils.disableAccessData() condition. The shared flag keeps it from running
                // twice.
                if (!disableAccessDataCalled) {
                    int minorStatus = SdkMgr.getInst().getPropInt("GP_MINOR_STATUS", -1);
                    AfData afData = new AfData();
                    afData.setDisableGaid(true);
                    afData.setMinorStatus(minorStatus);
                    SdkAppsflyer._appsflyerInit(myCtx, afData);

                    disableAccessDataCalled = true;
                }
            } else if (METHOD_SET_CONSENT_DATA.equals(methodId)) {
                UniSdkUtils.d(TAG, "calling " + METHOD_SET_CONSENT_DATA + "...");
                // This branch and the next two each pass the whole request JSON to _appsflyerInit.
                // Each sets a different AfData flag: setGameDma, setCmp or
                // setKoreaProtocolLauncher.
                AfData afData = new AfData();
                afData.setGameDma(true);
                afData.setJsonObj(jsonObject);
                SdkAppsflyer._appsflyerInit(myCtx, afData);
            } else if (NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT.equals(methodId)) {
                UniSdkUtils.d(TAG, "calling " + NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT + "...");
                AfData afData = new AfData();
                afData.setCmp(true);
                afData.setJsonObj(jsonObject);
                SdkAppsflyer._appsflyerInit(myCtx, afData);
            }  else if (NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB.equals(methodId)) {
                UniSdkUtils.d(TAG, "calling " + NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB + "...");
                // putOpt skips a null value, so disagreedProtocol is added only when
                // DISAGREED_PROTOCOLS yields a non-null string.
                jsonObject.putOpt("disagreedProtocol", SdkMgr.getInst().getPropStr("DISAGREED_PROTOCOLS"));
                AfData afData = new AfData();
                afData.setKoreaProtocolLauncher(true);
                afData.setJsonObj(jsonObject);
                SdkAppsflyer._appsflyerInit(myCtx, afData);
            } else {
                // An empty channel can only pass the check above with a whitelisted method, and
                // every whitelisted method is matched by an earlier branch. So in practice unknown
                // methods with channel appsflyer are the ones that get respCode 1.
                if (!TextUtils.isEmpty(channel)) {
                    jsonObject.put("respCode", 1);
                    jsonObject.put("respMsg", "methodId not exist");
                    extendFuncCall(jsonObject.toString());
                }
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // If parsing jsonStrPara itself failed, channel is still empty and no reply is sent.
            // Otherwise the request is parsed again from the original string, because the parsed
            // object is scoped to the try block, and returned with respCode 10000.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStrPara);
                    jsonObject.put("respCode", 10000);
                    jsonObject.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e2) {
                }
            }
        }
    }

    /**
     * Builds an invite link from the request and replies asynchronously. A request without
     * onelinkTemplateId is dropped with an error log and no reply.
     */
    private void generateOneLink(final JSONObject jsonObject) {
        String onelinkTemplateId = jsonObject.optString("onelinkTemplateId");
        if (TextUtils.isEmpty(onelinkTemplateId)) {
            UniSdkUtils.e(TAG, "onelinkTemplateId is empty");
            return;
        }

        // The template id is set on the library instance before the invite generator is created
        // from the application context.
        AppsFlyerLib.getInstance().setAppInviteOneLink(onelinkTemplateId);
        LinkGenerator inviteLinkGenerator = ShareInviteHelper.generateInviteUrl(myCtx.getApplicationContext());

        // 设置深度链接，这些参数均为非必须
        JSONObject dpObj = jsonObject.optJSONObject("linkParams");
        if (dpObj != null) {
            // Each linkParams entry becomes a link parameter. Values are converted by optString,
            // so a number 5 is added as "5".
            Iterator<String> keysItr = dpObj.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                inviteLinkGenerator.addParameter(key, dpObj.optString(key));
            }
        }

        String linkCampaign = jsonObject.optString("linkCampaign");
        if (!TextUtils.isEmpty(linkCampaign)) {
            inviteLinkGenerator.setCampaign(linkCampaign);
        }

        String linkChannel = jsonObject.optString("linkChannel");
        if (!TextUtils.isEmpty(linkChannel)) {
            inviteLinkGenerator.setChannel(linkChannel);
        }

        // Both outcomes reply with respCode 0 and respMsg succ, so callers tell them apart by
        // onelinkCbCode. It is 200 with onelink on success and 199 with onelinkErrMsg on error.
        LinkGenerator.ResponseListener linkGeneratorRL = new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String oneLinkUrl) {
                UniSdkUtils.d(TAG, "Share invite link: " + oneLinkUrl);
                try {
                    jsonObject.putOpt("respCode", 0);
                    jsonObject.putOpt("respMsg", "succ");
                    jsonObject.putOpt("onelinkCbCode", 200);
                    jsonObject.putOpt("onelink", oneLinkUrl);
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(String errorMsg) {
                UniSdkUtils.d(TAG, "onResponseError called");
                try {
                    jsonObject.putOpt("respCode", 0);
                    jsonObject.putOpt("respMsg", "succ");
                    jsonObject.putOpt("onelinkCbCode", 199);
                    jsonObject.putOpt("onelinkErrMsg", errorMsg);
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        inviteLinkGenerator.generateLink(myCtx.getApplicationContext(), linkGeneratorRL);
    }

    @Override
    public void checkOrder(OrderInfo orderinfo) {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * There is no login of its own, so the session and uid are both null.
     */
    public String getLoginSession() {
        return null;
    }

    public String getLoginUid() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    protected String getUniSDKVersion() {
        // Reports VER followed by "(4)".
        return VER + "(4)";
    }

    public void login() {

    }

    public void logout() {

    }

    public void openManager() {

    }

    public void upLoadUserInfo() {

    }
}
