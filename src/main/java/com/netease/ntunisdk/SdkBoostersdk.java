/*
 * Wraps the GUBooster library as a secondary, non-paying channel. It records whether the app was
 * launched from the booster, checking the launch Activity's intent in init and later intents in
 * sdkOnNewIntent. The result is published as the SdkMgr property IS_LAUNCHED_FROM_BOOSTER, 1 or 0.
 * extendFunc serves boost, check, install and download requests for the boostersdk channel.
 * Replies add respCode, respMsg and results to the request JSON and pass it to extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import booster.api.CheckCallback;

import com.melviza.booster.sdk.GUBooster;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBoostersdk extends SdkBase {
    private static final String VERSION = "1.0.4";
    private static final String TAG = "UniSDK boostersdk";
    private static final String CHANNEL = "boostersdk";

    private static final String METHOD_BOOST = "boost";
    private static final String METHOD_CHECK_BOOSTING = "checkBoosting";
    private static final String METHOD_IS_BOOSTER_INSTALLED = "isBoosterInstalled";
    private static final String METHOD_NAVIGATE_DOWNLOAD_BOOSTER = "navigateDownloadBooster";

    /**
     * Once true it stays true: both init and sdkOnNewIntent skip the check after a positive
     * result. A false result is checked again on the next call.
     */
    private boolean fromBooster = false;

    public SdkBoostersdk(Context context) {
        super(context);
        this.setPropInt("INNER_MODE_NO_PAY", 1);
        this.setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    public void login() {

    }

    public void logout() {

    }

    public void upLoadUserInfo() {

    }

    public void openManager() {

    }

    public void checkOrder(OrderInfo orderinfo) {

    }

    public boolean openExitView() {
        return true;
    }

    public void exit() {
    }

    public void init(OnFinishInitListener onfinishinitlistener) {
        UniSdkUtils.i(TAG, "init ... ");
        // myCtx is cast to Activity, so the context given to the constructor must be an Activity.
        // A null intent skips the check and leaves the property untouched.
        if (!this.fromBooster && ((Activity) myCtx).getIntent() != null) {
            UniSdkUtils.i(TAG, "isLaunchedFromBooster...");
            this.fromBooster = GUBooster.isLaunchedFromBooster(((Activity) myCtx).getIntent());
            SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_BOOSTER", this.fromBooster ? 1 : 0);
        }

        // Init finishes with code 0 whatever the booster check found.
        onfinishinitlistener.finishInit(0);
    }

    public void sdkOnNewIntent(Intent intent) {
        if (!this.fromBooster) {
            UniSdkUtils.i(TAG, "isLaunchedFromBooster...");
            this.fromBooster = GUBooster.isLaunchedFromBooster(intent);
            SdkMgr.getInst().setPropInt("IS_LAUNCHED_FROM_BOOSTER", this.fromBooster ? 1 : 0);
        }
    }

    public String getLoginSession() {
        // Before login, the session is the literal not_login and the uid is an empty string. After
        // login, both come from this channel's properties.
        return this.hasLogin() ? this.getPropStr("SESSION") : "not_login";
    }

    public String getLoginUid() {
        return !this.hasLogin() ? "" : this.getPropStr("UIN");
    }

    public String getChannel() {
        return CHANNEL;
    }

    public String getSDKVersion() {
        return VERSION;
    }

    protected String getUniSDKVersion() {
        return VERSION;
    }

    @Override
    public void extendFunc(String jsonStrPara) {
        String channel = "";
        try {
            final JSONObject obj = new JSONObject(jsonStrPara);
            channel = obj.optString("channel");

            // Case is ignored, so BOOSTERSDK matches too. Any other channel, including an empty
            // one, returns with no reply and no log.
            if (!getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            UniSdkUtils.i(TAG, "extendFunc, json=" + jsonStrPara);

            String methodId = obj.optString("methodId");
            if (METHOD_BOOST.equals(methodId)) {
                String gid = obj.optString("gid");
                if (TextUtils.isEmpty(gid)) {
                    // respCode 2 marks a missing gid, and the booster is not called.
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString());
                } else {
                    boolean boost = GUBooster.boost((Activity) myCtx, gid);
                    obj.put("respCode", 0);
                    obj.put("respMsg", "succ");
                    obj.put("boost", boost);
                    extendFuncCall(obj.toString());
                }
            } else if (METHOD_CHECK_BOOSTING.equals(methodId)) {
                String gid = obj.optString("gid");
                if (TextUtils.isEmpty(gid)) {
                    obj.put("respCode", 2);
                    obj.put("respMsg", "gid required");
                    extendFuncCall(obj.toString());
                } else {
                    // The reply is sent from the callback, so it may arrive after extendFunc has
                    // returned.
                    GUBooster.checkBoosting(myCtx, gid, new CheckCallback() {
                        @Override
                        public void onCheckBoosting(int checkResult) {
                            try {
                                obj.put("respCode", 0);
                                obj.put("respMsg", "succ");
                                obj.put("checkResult", checkResult);
                                extendFuncCall(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                }
            } else if (METHOD_IS_BOOSTER_INSTALLED.equals(methodId)) {
                boolean isInstalled = GUBooster.isBoosterInstalled(myCtx);
                obj.put("respCode", 0);
                obj.put("respMsg", "succ");
                obj.put("isBoosterInstalled", isInstalled);
                extendFuncCall(obj.toString());
            } else if (METHOD_NAVIGATE_DOWNLOAD_BOOSTER.equals(methodId)) {
                // scene defaults to 0, and this method sends no reply.
                int scene = obj.optInt("scene", 0);
                GUBooster.navigateDownloadBooster(((Activity) myCtx), scene);
            } else {
                // The channel already matched above, so this check always passes and every unknown
                // method gets respCode 1.
                if (!TextUtils.isEmpty(channel)) {
                    obj.put("respCode", 1);
                    obj.put("respMsg", "methodId not exist");
                    extendFuncCall(obj.toString());
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // A parse failure of jsonStrPara leaves channel empty, so only failures after a
            // successful parse get the respCode 10000 reply.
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
}
