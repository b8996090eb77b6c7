/*
 * Wraps an IDetect network-diagnosis proxy as a second channel that is driven only through
 * extendFunc. init creates the proxy, applies any custom upload domains and resolves the product
 * id, but the native detectInit is delayed until a detect_model payload supplies a group_id.
 * detectSetProps and detectDiagnose are synchronized: each parses detect_model, tries that lazy
 * init and pushes its keys to the proxy as props. Diagnosis also needs a completed init and a
 * positive scene, and it adds device, user and timestamp props before calling diagnose. exit tears
 * the proxy down on a single-thread executor.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ngdetect.jni.IDetect;
import com.netease.ngdetect.jni.NgDetectProxy;
import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgDetect extends SdkBase {
    private static final String TAG = "UniSDK ngDetect";
    private static final String CHANNEL = "ngdetect";
    private static final String VER = "1.8.0";
    private static final String OVERSEA = "oversea";
    private static final String DCTOOL_DEVICEINFO = "DCTOOL_DEVICEINFO";
    private static final String GROUP_ID = "group_id";
    private static final String PUSH_TIME = "push_time";
    private static final String DETECT_MODEL = "detect_model";
    private static final String SCENE = "scene";

    /**
     * Null until init; both extend methods return early while it is null.
     */
    private IDetect mDetectProxy;

    /**
     * Set once after detectInit succeeds; it is read and written only under the synchronized
     * extend handlers, so init is never repeated.
     */
    private boolean mHasInited = false;
    private ExecutorService mExecutor;

    private boolean mDebugMode = false;

    /**
     * product comes from init; groupId and oversea come from detect_model payloads, and a null
     * oversea means not yet resolved.
     */
    private String product = null;
    private String groupId = null;
    private Boolean oversea = null;

    public SdkNgDetect(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    protected void doSepcialConfigVal(JSONObject cfg) { }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");

        mDebugMode = 1 == SdkMgr.getInst().getPropInt("DEBUG_MODE", 0);

        // The proxy must exist before configNgDetectHosts, which writes its props.
        mDetectProxy = new NgDetectProxy(myCtx);
        configNgDetectHosts();

        String disableCurlLib = SdkMgr.getInst().getPropStr("DISABLE_CURL_INIT");
        // Only the exact string "1" disables curl init.
        if ("1".equals(disableCurlLib)) {
            mDetectProxy.setPropStr("disable_curl_init", "1");
        }

        // XM_GAMEID is preferred, with JF_GAMEID as the fallback when it is empty.
        product = SdkMgr.getInst().getPropStr("XM_GAMEID");
        if (TextUtils.isEmpty(product)) {
            product = SdkMgr.getInst().getPropStr("JF_GAMEID");
        }

        UniSdkUtils.d(TAG, "ngdetect.onInitFinish: OK");
        // Reports success without calling detectInit; that waits for the first payload that
        // carries a group_id.
        onInitFinish(listener, 0);
    }

    @Override
    public void login() { }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void upLoadUserInfo() { }

    @Override
    public void extendFunc(final String data) {
        // Unknown methodIds are ignored and bad JSON is only logged; no reply is ever sent.
        JSONObject json;
        try {
            json = new JSONObject(data);
            String methodId = json.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            if ("detectSetProps".equalsIgnoreCase(methodId)) {
                detectSetProps(json);
            } else if ("detectDiagnose".equalsIgnoreCase(methodId)) {
                detectDiagnose(json);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    @Override
    public void openManager() { }

    @Override
    public void checkOrder(OrderInfo order) { }

    @Override
    public void logout() { }

    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "exit");
        if (mDetectProxy != null) {
            // detectUnInit runs on the background executor; super.exit is called right after
            // without waiting for it.
            runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i(TAG, "detectUnInit");
                    mDetectProxy.detectUnInit();
                }
            });
        }

        super.exit();
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    protected String getUniSDKVersion(){
        return getSDKVersion();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * A null listener is skipped. On the main thread the listener is called directly; otherwise
     * the call is posted to the UI thread, which requires myCtx to be an Activity.
     */
    private void onInitFinish(final OnFinishInitListener mListener, final int ret) {
        if (mListener == null) {
            return ;
        }

        if (isMainThread()) {
            mListener.finishInit(ret);
            return ;
        }

        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.finishInit(ret);
            }
        });
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread()
                .getId();
    }

    /**
     * Each domain is pushed only when non-empty, so the proxy keeps its defaults for any that are
     * unset.
     */
    private void configNgDetectHosts() {
        String uploadDomain = SdkMgr.getInst().getPropStr("DETECT_UPLOAD_DOMAIN");
        String gameStatusDomain = SdkMgr.getInst().getPropStr("DETECT_GAME_STATUS_DOMAIN");
        String dnsUpDomain = SdkMgr.getInst().getPropStr("DETECT_DNS_UP_DOMAIN");
        UniSdkUtils.d(TAG, String.format("Enter configNgDetectHosts : %s, %s, %s",uploadDomain, gameStatusDomain, dnsUpDomain));

        if (!TextUtils.isEmpty(uploadDomain))
            mDetectProxy.setPropStr("custom_upload_domain", uploadDomain);

        if (!TextUtils.isEmpty(gameStatusDomain))
            mDetectProxy.setPropStr("custom_game_status_domain", gameStatusDomain);

        if (!TextUtils.isEmpty(dnsUpDomain))
            mDetectProxy.setPropStr("custom_dns_up_domain", dnsUpDomain);
    }

    /**
     * JSONObject.getString also returns a nested object as its JSON text, so detect_model works as
     * a nested object or as a string. {"detect_model":{"group_id":"g1","oversea":"1"}} inits with
     * g1 and true, then sends group_id and oversea on as props. Props are pushed even when init
     * has not happened.
     */
    private synchronized void detectSetProps(JSONObject json) {
        UniSdkUtils.d(TAG, "detectSetProps-onStart");
        JSONObject detectModelJson;
        try {
            detectModelJson = new JSONObject(json.getString(DETECT_MODEL));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "detectModelJson parse error: " + e.getMessage());
            return;
        }

        if (mDetectProxy == null) {
            UniSdkUtils.d(TAG, "detectSetProps: detect not init");
            return;
        }

        tryGetInfoAndInit(detectModelJson);
        setGameCustomProps(detectModelJson);
    }

    private synchronized void detectDiagnose(JSONObject json) {
        UniSdkUtils.d(TAG, "detectDiagnose-onStart");
        JSONObject detectModelJson;
        try {
            detectModelJson = new JSONObject(json.getString(DETECT_MODEL));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "detectModelJson parse error: " + e.getMessage());
            return;
        }

        if (mDetectProxy == null) {
            UniSdkUtils.d(TAG, "detectDiagnose: detect not init");
            return;
        }

        tryGetInfoAndInit(detectModelJson);
        if (!mHasInited) {
            UniSdkUtils.d(TAG, "detectDiagnose: detect not init: groupId = " + groupId + ", oversea = " + oversea);
            return;
        }

        // A missing scene falls back to -1 and is rejected; optInt also turns the string "3" into
        // 3.
        final int scene = detectModelJson.optInt(SCENE, -1);
        if (scene <= 0) {
            UniSdkUtils.d(TAG, "detectDiagnose: scene is invalid");
            return;
        }

        // Custom props are written last, so a detect_model key such as "os" is the final value
        // written for that key, after the device info.
        setBasicProps();
        setExtraProps();
        setGameCustomProps(detectModelJson);
        mDetectProxy.diagnose(scene, detectModelJson.toString());
    }

    /**
     * optString gives nested objects as JSON text; empty keys and values are dropped by
     * setPropStrIfNotEmpty.
     */
    private void setGameCustomProps(JSONObject detectModelJson) {
        Iterator<String> it = detectModelJson.keys();
        while(it.hasNext()){
            String key = it.next();
            String value = detectModelJson.optString(key);
            setPropStrIfNotEmpty(key, value);
        }
    }

    /**
     * groupId changes only when the key is present. oversea is recomputed on every call: "1" gives
     * true, any other value false, and when the key is absent EB=1 gives true. So oversea is never
     * null after this point, and the init gate depends on groupId. Later changes to either value
     * do not re-init.
     */
    private void tryGetInfoAndInit(JSONObject detectModelJson) {
        if (detectModelJson.has(GROUP_ID))
            groupId = detectModelJson.optString(GROUP_ID, null);

        if (detectModelJson.has(OVERSEA)) {
            oversea = "1".equals(detectModelJson.optString(OVERSEA, "0"));
        } else {
            oversea = 1 == SdkMgr.getInst().getPropInt("EB", 0);
        }

        if (!mHasInited && !TextUtils.isEmpty(groupId) && oversea != null) {
            mDetectProxy.setLogHook(new SetLogHookCallback() {
                @Override
                public void send(String msg) {
                   UniSdkUtils.d(TAG, "msg = " + msg);
                }
            });
            mDetectProxy.setUploadCallback(new UploadDataCallback() {

                @Override
                public void upload(boolean isInternal, String operateCode, String message) {
                    UniSdkUtils.d(TAG, "success = " + isInternal + ", operateCode = " + operateCode
                    + ", errMsg = " + message);
                }
            });
            mDetectProxy.detectInit(product, groupId, oversea);
            UniSdkUtils.d(TAG, String.format("detectInit: product = %s, groupId = %s, oversea = %s"
                    , product, groupId, oversea));
            mHasInited = true;
        }
    }

    private void setPropStrIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mDetectProxy.setPropStr(key, value);
            UniSdkUtils.d(TAG, "setPropStrIfNotEmpty: key = " + key + ", value = " + value);
        }
    }

    private void setExtraProps() {
        // Whole seconds: 1700000000123 ms becomes "1700000000".
        setPropStrIfNotEmpty(PUSH_TIME, String.valueOf(System.currentTimeMillis() / 1000));
    }

    private void setBasicProps() {
        // Read from this instance's own props, not SdkMgr's. The default "" fails to parse, so all
        // device fields are skipped, but the channel and user props below are still set.
        String dctoolDeviceInfo = getPropStr(DCTOOL_DEVICEINFO, "");
        try {
            JSONObject deviceInfoJson = new JSONObject(dctoolDeviceInfo);
            setPropStrIfNotEmpty("transid", deviceInfoJson.optString("transid"));
            setPropStrIfNotEmpty("device_id", deviceInfoJson.optString("device_id"));
            setPropStrIfNotEmpty("os", deviceInfoJson.optString("os"));
            setPropStrIfNotEmpty("os_version", deviceInfoJson.optString("os_version"));
            setPropStrIfNotEmpty("network_type", deviceInfoJson.optString("network_type"));
            setPropStrIfNotEmpty("mobile_type", deviceInfoJson.optString("mobile_type"));
            setPropStrIfNotEmpty("mem_total", deviceInfoJson.optString("mem_total"));
            setPropStrIfNotEmpty("mem_idle", deviceInfoJson.optString("mem_idle"));
            setPropStrIfNotEmpty("cpu_clockspeed", deviceInfoJson.optString("cpu_clockspeed"));
            setPropStrIfNotEmpty("cpu_model", deviceInfoJson.optString("cpu_model"));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "setBasicProps.dctoolDeviceInfo JSONException:" + e.getMessage());
        }

        setPropStrIfNotEmpty("channel_name", SdkMgr.getInst().getChannel());
        setPropStrIfNotEmpty("user_id", SdkMgr.getInst().getPropStr("UIN"));
        setPropStrIfNotEmpty("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
    }

    /**
     * Null runnables are ignored; the executor is created on first use, and tasks then run one at
     * a time in submission order.
     */
    private void runOnSubThread(Runnable runnable) {
        if (runnable == null) {
            return ;
        }

        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }

        mExecutor.execute(runnable);
    }
}
