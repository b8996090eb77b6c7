/*
 * Bridges Firebase Analytics and Remote Config into the UniSDK channel framework as a channel that
 * only reports analytics and config. init obtains the analytics instance, starts a delayed retry
 * loop that activates the advert module's Firebase class by reflection, and fetches remote config;
 * the fetch's completion listener copies every value into SdkMgr string properties. extendFunc
 * parses a JSON request, routes it by methodId to consent, instance-id, user or remote-config
 * operations, and answers most of them by passing the same JSON, enriched with result, respCode
 * and respMsg, to extendFuncCall. trackCustomEvent flattens a JSON parameter object into a Bundle
 * and logs it, unless the advert module is ready and the parameters are addressed to it.
 * mFirebaseInited gates both extendFunc and trackCustomEvent, and a consent update that arrives
 * before init is held and replayed once init succeeds.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkFirebaseAnalytics extends SdkBase {

    /**
     * Channel name returned by getChannel; extendFunc also accepts the shorter alias firebase as a
     * request channel.
     */
    private static final String CHANNEL = "firebase_analytics";
    private static final String VER = "1.6.2";
    private static final String TAG = "SdkFirebaseAnalytics";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set to true from the AdvertInitHandler worker thread once the advert module's Firebase class
     * has been initialised; trackCustomEvent then hands events addressed to that module over to
     * it.
     */
    private boolean mAdvertReady = false;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Holds the result of the latest remote-config fetch. Each completion overwrites it, so a
     * later failed fetch blocks reads again until a fetch succeeds or the caller passes force.
     */
    private boolean mConfigLoaded = false;

    /**
     * Together with mCachedObject, holds at most one pending fetchAndActivate request; the shared
     * completion listener answers it and clears the flag.
     */
    private boolean mNeedExtendFuncCallback = false;
    private JSONObject mCachedObject;

    /**
     * Set only after every init step up to the remote-config fetch ran without throwing; while it
     * is false, extendFunc stops before any Firebase call and trackCustomEvent logs nothing.
     */
    private boolean mFirebaseInited = false;
    /**
     * Marks a cmpOnUpdateConsent request that arrived before init. The flag and its JSON are kept
     * so init can replay it, and a later request replaces an earlier one.
     */
    private boolean cmpAtNotInit = false;
    private JSONObject cmpAtNotInitJson;

    private static final String METHOD_GET_APPINSTANCEID = "getAppInstanceId";
    private static final String METHOD_SET_USERID = "setUserId";
    private static final String METHOD_FETCH_AND_ACTIVATE = "fetchAndActivate";
    private static final String METHOD_GET_ALL = "getAll";
    private static final String METHOD_GET_STRING = "getString";
    private static final String METHOD_GET_BOOLEAN = "getBoolean";
    private static final String METHOD_GET_LONG = "getLong";
    private static final String METHOD_GET_DOUBLE = "getDouble";
    private static final String METHOD_SET_USER_PROPERTY = "setUserProperty";
    private static final String NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT = "cmpOnUpdateConsent";
    private static final String NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB = "onProtocolListChangedCallback";

    /**
     * Lists every methodId accepted when the request names this channel; any other methodId on
     * this channel is answered with respCode 1.
     */
    private static final Set<String> sMethodSet = new HashSet<>();
    static {
        sMethodSet.add(METHOD_GET_APPINSTANCEID);
        sMethodSet.add(METHOD_SET_USERID);
        sMethodSet.add(METHOD_FETCH_AND_ACTIVATE);
        sMethodSet.add(METHOD_GET_ALL);
        sMethodSet.add(METHOD_GET_STRING);
        sMethodSet.add(METHOD_GET_BOOLEAN);
        sMethodSet.add(METHOD_GET_LONG);
        sMethodSet.add(METHOD_GET_DOUBLE);
        sMethodSet.add(METHOD_SET_USER_PROPERTY);
        sMethodSet.add(NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT);
        sMethodSet.add(NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB);
    }

    /**
     * Subset of methodIds that may be dispatched when the request names no channel at all.
     */
    private static final Set<String> sNoChnlMethodWLSet = new HashSet<>();
    static {
        sNoChnlMethodWLSet.add(NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT);
        sNoChnlMethodWLSet.add(NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB);
    }

    public SdkFirebaseAnalytics(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_ADVERTISING_CHANNEL", true);
    }

    @Override
    public void init(final OnFinishInitListener listener) {
        int error = 0;

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(myCtx);
            // Starts the advert-module polling now; its first attempt runs about two seconds later
            // on a worker thread.
            new AdvertInitHandler(this).performDelay();

            mRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Only the presence of this marker file matters; its content is never read.
            File disable_remote_config_cache = new File(myCtx.getExternalFilesDir(null), "firebase_break_interval");
            if (disable_remote_config_cache.exists()) {
                //存在该标记文件时，缩短remote config的最小拉取间隔
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(60)
                    .build();
                mRemoteConfig.setConfigSettingsAsync(configSettings);
            }
            // The fetch completes asynchronously through mCompleteListener, which fills SdkMgr
            // properties and sets mConfigLoaded; config reads through extendFunc stay blocked
            // until then.
            mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(mCompleteListener);

            // Any throw above skips this line, leaving the plugin uninitialised and a buffered
            // consent request unreplayed.
            mFirebaseInited = true;
            if (cmpAtNotInit) {
                UniSdkUtils.e(TAG, "call cmpOnUpdateConsent at init");
                // Replays the consent request that extendFunc stored while mFirebaseInited was
                // false.
                cmpOnUpdateConsent(cmpAtNotInitJson);
                cmpAtNotInit = false;
            }
        } catch (Throwable e) {
            UniSdkUtils.e(TAG, "firebase init error, mFirebaseInited = "+mFirebaseInited);
            e.printStackTrace();
        }

        // Reports 0 when the analytics instance was obtained and 1 otherwise; the listener is
        // called on both paths.
        if (listener != null) {
            listener.finishInit(error != 0 || mFirebaseAnalytics == null ? 1 : 0);
        }
    }

    /**
     * Shared by init's fetch and by every fetchAndActivate request, so whichever fetch completes
     * first answers a pending request.
     */
    private final OnCompleteListener<Boolean> mCompleteListener = new OnCompleteListener<Boolean>() {
        @Override
        @SuppressWarnings("TryWithIdenticalCatches")
        public void onComplete(Task<Boolean> task) {
            mConfigLoaded = task.isSuccessful();
            if (mConfigLoaded) {
                UniSdkUtils.i(TAG, "Config params updated: " + task.getResult());
                //将获取到的key-value写入SdkMgr属性
                UniSdkUtils.i(TAG, ""+mRemoteConfig.getAll());
                UniSdkUtils.i(TAG, ""+mRemoteConfig.getInfo());
                // Each active value is copied as a string into SdkMgr under the same key, making
                // it readable through SdkMgr.getPropStr; null values are skipped.
                for (Map.Entry<String, FirebaseRemoteConfigValue> kv : mRemoteConfig.getAll().entrySet()) {
                    if (kv.getValue() != null) {
                        SdkMgr.getInst().setPropStr(kv.getKey(), kv.getValue().asString());
                    }
                }
            } else {
                UniSdkUtils.w(TAG, "Fetch failed");
            }
            // The cached request is answered after any completion, successful or not, with
            // respCode 0 and whatever values are active at that moment.
            if (mNeedExtendFuncCallback && mCachedObject != null) {
                try {
                    appendResults(mCachedObject, mRemoteConfig.getAll());
                    mCachedObject.putOpt("respCode", 0);
                    mCachedObject.putOpt("respMsg", "succ");
                    extendFuncCall(mCachedObject.toString());
                    // Clearing the cache, together with the flag below, stops a completion from
                    // another outstanding fetch from sending a second reply. If building the reply
                    // throws, the flag is still cleared but mCachedObject stays set.
                    mCachedObject = null;
                } catch (Exception e) {
                    //ignore
                }
            }
            mNeedExtendFuncCallback = false;
        }
    };

    /**
     * Converts a Bundle's top-level entries to JSON through JSONObject.wrap, so strings, numbers,
     * arrays and collections become JSON values. A value that put rejects is dropped instead of
     * failing the whole conversion.
     */
    private JSONObject bundle2json(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                //Do nothing if cannot find a value
            }
        }
        return json;
    }

    /**
     * Entry point for JSON commands. Every reply goes back through extendFuncCall as the request
     * object with added fields. Several paths return without any reply: wrong channel, not
     * initialised, config not ready, missing key, setUserId and setUserProperty.
     */
    @Override
    public void extendFunc(String str) {
        UniSdkUtils.i(TAG, "extendFunc: " + str);
        JSONObject json = new JSONObject();
        String channel = "";
        try {
            json = new JSONObject(str);
            String methodId = json.optString("methodId");
            // channel takes precedence over ad_channel; with neither present, channel is empty.
            channel = json.optString("channel", json.optString("ad_channel"));
            String key = json.optString("key");   //可能不存在这个字段
            boolean forceInvocation = json.optBoolean("force");    //是否强制调用，避免出现configuration未获取到时，直接返回空
            // A request without any channel passes only for the whitelisted consent and protocol
            // methods. For example, methodId cmpOnUpdateConsent with no channel proceeds, while
            // methodId getAll with no channel returns silently below.
            boolean nochanneldispatch = TextUtils.isEmpty(channel) && sNoChnlMethodWLSet.contains(methodId);
            if (!nochanneldispatch && (TextUtils.isEmpty(channel) || !(CHANNEL.equals(channel) || channel.equals("firebase")))) {
                //不是这个渠道的，直接return
                UniSdkUtils.i(TAG, "not for this?");
                return;
            }
            // For example, channel firebase with methodId foo gets respCode 1 back, while the same
            // methodId under a foreign channel was already dropped silently above.
            if ((CHANNEL.equals(channel) || "firebase".equals(channel))&& !sMethodSet.contains(methodId)) {
                //methodId只有firebase支持，所以这里能过滤掉一些错误的methodId
                json.put("respCode", 1);
                json.put("respMsg", "methodId not exist");
                extendFuncCall(json.toString());
                return;
            }
            // Before init, requests are dropped without a reply. Only a consent update is
            // remembered, overwriting any earlier one, for init to replay.
            if (!mFirebaseInited) {
                if(NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT.equals(methodId)) {
                    cmpAtNotInitJson = json;
                    cmpAtNotInit = true;
                }
                UniSdkUtils.e(TAG, "firebase not init correctly");
                return;
            }

            if (NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT.equals(methodId)) {
                cmpOnUpdateConsent(json);
                return;
            }

            if (NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB.equals(methodId)) {
                onProtocolListChangedCallback(json);
                return;
            }

            // getAppInstanceId, setUserId and fetchAndActivate are dispatched ahead of the
            // config-ready check, so they work before the first fetch completes.
            if (METHOD_GET_APPINSTANCEID.equals(methodId)) {
                getAppInstanceId(json);
                return;
            }

            if (METHOD_SET_USERID.equals(methodId)) {
                // An empty or missing value only logs an error; setUserId sends no reply in either
                // case.
                String value = json.optString("value");
                if (!TextUtils.isEmpty(value)) {
                    mFirebaseAnalytics.setUserId(value);
                } else {
                    UniSdkUtils.e(TAG, "setUserId value not set");
                }
                return;
            }

            if (METHOD_FETCH_AND_ACTIVATE.equals(methodId)) {
                // The request is cached rather than answered here. mCompleteListener sends the
                // reply once a fetch completes, and a second request before that replaces this
                // one.
                mNeedExtendFuncCallback = true;
                mCachedObject = json;
                mRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(mCompleteListener);
                return;
            }

            // getAll and the typed getters are dropped without a reply until a fetch has
            // succeeded, unless force is true; then they read whatever values are currently
            // active. setUserProperty is exempt from this check.
            if (!mConfigLoaded && !forceInvocation && !METHOD_SET_USER_PROPERTY.equals(methodId)) {
                //参数未准备好，这里直接忽略，不触发回调
                UniSdkUtils.w(TAG, "remote config not ready");
                return;
            }

            if (METHOD_GET_ALL.equals(methodId)) {
                // For example, active config with coins set to 10 yields a result object mapping
                // coins to the string "10", since appendResults stores every value as a string.
                appendResults(json, mRemoteConfig.getAll());
                json.putOpt("respCode", 0);
                json.putOpt("respMsg", "succ");
                extendFuncCall(json.toString());
                return;
            }

            // Every remaining method needs key; without it, the request is dropped with only a
            // warning.
            if (TextUtils.isEmpty(key)) {
                UniSdkUtils.w(TAG, "key not pass");
                return;
            }
            //key独立使用的话，则通过getString可以返回对应值
            if (METHOD_GET_STRING.equals(methodId)) {
                // Each typed getter writes the value twice, under result and under the key itself.
                // For example, getLong with key coins and value 10 adds result 10 and coins 10
                // before respCode 0.
                String getstr = mRemoteConfig.getString(key);
                json.putOpt("result", getstr);
                json.putOpt(key, getstr);
                json.putOpt("respCode", 0);
                json.putOpt("respMsg", "succ");
                extendFuncCall(json.toString());
            } else if (METHOD_GET_BOOLEAN.equals(methodId)) {
                boolean getbool = mRemoteConfig.getBoolean(key);
                json.putOpt("result", getbool);
                json.putOpt(key, getbool);
                json.putOpt("respCode", 0);
                json.putOpt("respMsg", "succ");
                extendFuncCall(json.toString());
            } else if (METHOD_GET_LONG.equals(methodId)) {
                long getlong = mRemoteConfig.getLong(key);
                json.putOpt("result", getlong);
                json.putOpt(key, getlong);
                json.putOpt("respCode", 0);
                json.putOpt("respMsg", "succ");
                extendFuncCall(json.toString());
            } else if (METHOD_GET_DOUBLE.equals(methodId)) {
                double getdouble = mRemoteConfig.getDouble(key);
                json.putOpt("result", getdouble);
                json.putOpt(key, getdouble);
                json.putOpt("respCode", 0);
                json.putOpt("respMsg", "succ");
                extendFuncCall(json.toString());
            } else if (METHOD_SET_USER_PROPERTY.equals(methodId)) {
                String value = json.optString("value");
                // An absent value reaches Firebase as an empty string, because optString defaults
                // to empty, and no reply is sent.
                mFirebaseAnalytics.setUserProperty(key, value);
            }
        } catch (Exception e) {
            // Any throw, including invalid JSON, ends here. A reply with respCode 10000 is sent
            // only when a channel was already read, so unparsable input never gets one.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    json.put("respCode", 10000);
                    json.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(json.toString());
                } catch (JSONException ee) {
                    //ignore
                }
            }
        }
    }

    /**
     * Maps the consent state stored in SdkMgr properties onto the four Firebase consent types and
     * applies them with one setConsent call. The json argument supplies only the notInEEA flag.
     */
    private void cmpOnUpdateConsent(JSONObject json) {
        UniSdkUtils.d(TAG, "calling cmpOnUpdateConsent...");
        boolean notInEEA = json.optBoolean("notInEEA");
        EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap =
            new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // Outside the EEA, every type is granted without looking at the stored lists.
        if (notInEEA) {
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
        } else {
            String enabledVendors = SdkMgr.getInst().getPropStr("NT_CMP_CONSENT_VENDOR_LIST");
            String enabledPurposes = SdkMgr.getInst().getPropStr("NT_CMP_CONSENT_PURPOSE_LIST");
            String allPurposes = SdkMgr.getInst().getPropStr("NT_CMP_ALL_PURPOSE_LIST");
            UniSdkUtils.d(TAG, "enabledVendors="+enabledVendors+", enabledPurposes="+enabledPurposes+", allPurposes="+allPurposes);
            //确认同意，则根据全部purpose列表决定是走iab，还是非iab
            if (!TextUtils.isEmpty(enabledVendors) && enabledVendors.contains("s26")) {
                //此时google的ANALYTICS_STORAGE可以判true
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                // In the IAB branch, purpose 1 decides AD_STORAGE, purpose 7 decides AD_USER_DATA
                // only when purpose 1 is granted, and purposes 3 and 4 together decide
                // AD_PERSONALIZATION. With purpose 1 missing, the map has no AD_USER_DATA entry.
                // For example, enabled purposes "1,3,4" give AD_STORAGE and AD_PERSONALIZATION
                // granted and AD_USER_DATA denied.
                if (isIab(allPurposes)) {
                    if (hasPurpose(enabledPurposes, "1")) {
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                        if (enabledPurposes.contains("7")) {
                            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                        } else {
                            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                        }
                    } else {
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                    }
                    if (enabledPurposes.contains("3") && enabledPurposes.contains("4")) {
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                    } else {
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
                    }
                } else {
                    //非iab时，同意的purpose与全部purpose长度一致才判true
                    if (enabledPurposes.length() == allPurposes.length()) {
                        consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                    } else {
                        consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                        consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
                    }
                }
            } else {
                //此时google的ANALYTICS_STORAGE可以判false
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
            }
        }
        UniSdkUtils.d(TAG, "setConsent, consentMap=" + consentMap);
        // The map always holds ANALYTICS_STORAGE, AD_STORAGE and AD_PERSONALIZATION; only
        // AD_USER_DATA may be absent.
        mFirebaseAnalytics.setConsent(consentMap);
    }

    /**
     * Applies consent from the DISAGREED_PROTOCOLS property alone. Any occurrence of
     * event_promotion in it, matched as a substring, denies all four types; otherwise all four are
     * granted.
     */
    private void onProtocolListChangedCallback(JSONObject json) {
        UniSdkUtils.d(TAG, "calling onProtocolListChangedCallback...");
        EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap =
                new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        String disagreedStr = SdkMgr.getInst().getPropStr("DISAGREED_PROTOCOLS");
        //依赖协议中分析数据收集用途这一项--ANALYTICS_STORAGE
        boolean disagreeAnalytics = disagreedStr.contains("event_promotion");
        if (disagreeAnalytics) {
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
        } else {
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
        }
        UniSdkUtils.d(TAG, "setConsent, consentMap=" + consentMap);
        mFirebaseAnalytics.setConsent(consentMap);
    }

    /**
     * Exact membership test on a comma-separated list, trimming each item. For example, list "1,
     * 7" with purpose "7" gives true, while list "17" gives false. An empty or null list gives
     * false.
     */
    private static boolean hasPurpose(String purposeList, String purpose) {
        if (TextUtils.isEmpty(purposeList)) {
            return false;
        }
        for (String p : purposeList.split(",")) {
            if (purpose.equals(p.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the full purpose list as IAB only when it contains all of 1, 3, 4 and 7 as
     * comma-separated items compared exactly as split. For example, "1,2,3,4,5,7" is IAB, "1,3,4"
     * is not, and an empty list is not.
     */
    private boolean isIab(String vendorPurposes) {
        boolean isIab = false;
        if (!TextUtils.isEmpty(vendorPurposes)) {
            String[] purposes = vendorPurposes.split(",");
            if (purposes != null && purposes.length > 0) {
                boolean f_1 = false;
                boolean f_3 = false;
                boolean f_4 = false;
                boolean f_7 = false;
                for (String purpose : purposes) {
                    if ("1".equals(purpose)) {
                        f_1 = true;
                    }
                    if ("3".equals(purpose)) {
                        f_3 = true;
                    }
                    if ("4".equals(purpose)) {
                        f_4 = true;
                    }
                    if ("7".equals(purpose)) {
                        f_7 = true;
                    }
                }
                isIab = f_1 & f_3 & f_4 & f_7;
            }
        } else {
            //若支持的purpose项为空，则说明是非iab版本的接入
            isIab = false;
        }
        return isIab;
    }

    /**
     * Resolves a Firebase dynamic link from the current activity's intent and answers
     * asynchronously through extendFuncCall; myCtx must be an Activity or the cast throws. Both
     * listeners are registered with that activity, so they are removed when it stops.
     */
    private void getDynamicLink(final JSONObject json) {
        final Activity activity = (Activity) myCtx;
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(activity.getIntent())
            .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    UniSdkUtils.w(TAG, "getDynamicLink:onSuccess");
                    try {
                        json.putOpt("respCode", 0);
                        json.putOpt("respMsg", "succ");
                        // code 200 means link data was found and code 199 means no pending link,
                        // while respCode stays 0 on both paths.
                        if (pendingDynamicLinkData != null) {
                            json.putOpt("code", 200);
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            json.putOpt("deepLink", deepLink == null ? "" : deepLink.toString());
                            long clickTimestamp = pendingDynamicLinkData.getClickTimestamp();
                            json.putOpt("clickTimestamp", clickTimestamp);
                            Bundle extensionBundle = pendingDynamicLinkData.getExtensions();
                            // Missing bundles and URIs are sent as empty strings rather than
                            // omitted, so the keys are always present in a code 200 reply.
                            Object jsonBundle = extensionBundle == null ? "" : bundle2json(extensionBundle);
                            json.putOpt("extensionBundle", jsonBundle);
                            int minimumAppVersion = pendingDynamicLinkData.getMinimumAppVersion();
                            json.putOpt("minVersion", minimumAppVersion);
                            Uri redirectUrl = pendingDynamicLinkData.getRedirectUrl();
                            json.putOpt("redirectUrl", redirectUrl == null ? "" : redirectUrl.toString());
                            Bundle utmParamsBundle = pendingDynamicLinkData.getUtmParameters();
                            Object utmParams = utmParamsBundle == null ? "" : bundle2json(utmParamsBundle);
                            json.putOpt("utmParams", utmParams);
                        } else {
                            json.putOpt("code", 199);
                            json.putOpt("errMsg", "pendingDynamicLinkData is null");
                        }
                        extendFuncCall(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            })
            .addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    UniSdkUtils.w(TAG, "getDynamicLink:onFailure="+(e==null?"null":e.getMessage()));
                    try {
                        // Failure also uses respCode 0; callers tell it apart by respMsg fail and
                        // code 199.
                        json.putOpt("respCode", 0);
                        json.putOpt("respMsg", "fail");
                        json.putOpt("code", 199);
                        json.putOpt("errMsg",e == null ? "" : e.getMessage());
                        extendFuncCall(json.toString());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            });
    }

    /**
     * Requests the analytics app instance id asynchronously, and an empty id counts as failure.
     * Both outcomes reply with respCode 0 and differ in suc and respMsg.
     */
    private void getAppInstanceId(final JSONObject json) {
        mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                try {
                    if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                        json.putOpt("result", task.getResult());
                        json.putOpt("suc", true);
                        json.putOpt("respCode", 0);
                        json.putOpt("respMsg", "succ");
                    } else {
                        json.putOpt("suc", false);
                        json.putOpt("respCode", 0);
                        json.putOpt("respMsg", "fail");
                    }
                    extendFuncCall(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores every non-null config value as a string inside a nested result object, replacing any
     * result already on dst; for example, a boolean true becomes "true".
     */
    private static void appendResults(JSONObject dst, final Map<String, FirebaseRemoteConfigValue> pairs) throws JSONException {
        final JSONObject results = new JSONObject();
        for (Map.Entry<String, FirebaseRemoteConfigValue> kv: pairs.entrySet()) {
            if (kv.getValue() != null) {
                results.putOpt(kv.getKey(), kv.getValue().asString());
            }
        }
        dst.putOpt("result", results);
    }

    /*
    去掉ad_channel，并把firebase相关子对象中的键值提升到顶层
     */
    private static void checkJson(JSONObject json) throws JSONException {
        // Child objects are merged in list order and overwrite keys of the same name, so for a key
        // present at top level and in both children, the firebase child value wins. For example,
        // {"a":1,"firebase":{"a":2}} becomes {"a":2}. A channel key whose value is not an object
        // is left in place.
        if (json != null) {
            json.remove("ad_channel");
            final String[] checkList = {"firebase_analytics", "firebase"};
            for (String channel : checkList) {
                if (json.has(channel)) {
                    JSONObject child = json.optJSONObject(channel);
                    if (child != null) {
                        //提取出来
                        for (Iterator<String> it = child.keys(); it.hasNext();) {
                            final String key = it.next();
                            //不判断这个key是否是os_version或其它
                            json.putOpt(key, child.opt(key));
                        }
                        json.remove(channel);
                    }
                }
            }
        }
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    private static Bundle getParamBundle(final JSONObject param) {
        Bundle bundle = new Bundle();
        try {
            for (Iterator<String> keys = param.keys(); keys.hasNext();) {
                final String key = keys.next();
                Object obj = param.opt(key);
                if (obj == null) {
                    UniSdkUtils.w(TAG, "null value for ["+key+"]");
                    continue;
                }
                if (obj instanceof String) {
                    bundle.putString(key, (String) obj);
                } else if (obj instanceof Integer) {
                    bundle.putInt(key, (Integer) obj);
                } else if (obj instanceof Long) {
                    bundle.putLong(key, (Long) obj);
                } else if (obj instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) obj);
                } else if (obj instanceof Double) {
                    bundle.putDouble(key, (Double) obj);
                } else if (obj instanceof Float) {
                    bundle.putFloat(key, (Float) obj);
                } else if (obj instanceof JSONObject) {
                    //嵌套object，转成string放进去
                    bundle.putString(key, obj.toString());
                } else if (obj instanceof JSONArray) {
                    final JSONArray jsonArray = (JSONArray) obj;
                    String[] array = new String[jsonArray.length()];
                    for (int ii = 0; ii != jsonArray.length(); ii++) {
                        Object o = jsonArray.opt(ii);
                        if (o != null) {
                            array[ii] = o.toString();
                        } else {
                            array[ii] = "";
                        }
                    }
                    bundle.putStringArray(key, array);
                } else {
                    //没落判断到，就认为是字符串处理
                    bundle.putString(key, String.valueOf(obj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * @param eventName 事件名
     * @param param     json格式的事件参数，可为空
     */
    protected void trackCustomEvent(String eventName, String param) {
        // Events before a successful init are dropped with an error log.
        if (!mFirebaseInited || mFirebaseAnalytics == null) {
            UniSdkUtils.e(TAG, getChannel()+" is not init yet!");
            return;
        }
        UniSdkUtils.i(TAG, "trackCustomEvent: "+eventName);
        UniSdkUtils.i(TAG, "trackCustomEvent: "+param);
        if (TextUtils.isEmpty(eventName)) {
            UniSdkUtils.w(TAG, "eventName MUST BE VALID");
            return;
        }
        try {
            Bundle bundle;
            // An empty param logs the event with an empty Bundle; invalid JSON throws into the
            // catch below, and the event is not logged.
            if (!TextUtils.isEmpty(param)) {
                JSONObject json = new JSONObject(param);
                //if advert SdkFirebase is ready and this json contains "ad_channel"==>"firebase", return this event!!!!!
                if (mAdvertReady && json.has("ad_channel") && json.optString("ad_channel","").contains("firebase")) {
                    UniSdkUtils.i(TAG, "[com.netease.advertSdk.SdkFirebase] included and ad_channel passed [firebase]"
                            + ", so not to deal with this event tracking.");
                    return;
                }
                //if advert SdkFirebase is ready and this json contains "firebase", return this event!!!!!
                if (mAdvertReady && json.has("firebase") && json.opt("firebase") instanceof JSONObject) {
                    UniSdkUtils.i(TAG, "[com.netease.advertSdk.SdkFirebase] included and json to [firebase] was passed"
                            + ", so not to deal with this event tracking.");
                    return;
                }
                // Must run before getParamBundle, so that the routing key is removed and the
                // firebase child keys become flat Bundle entries instead of one nested JSON
                // string.
                checkJson(json);
                bundle = getParamBundle(json);
            } else {
                bundle = new Bundle();
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login, logout, order, user-info and manager hooks are empty and the login getters return
     * null; this channel only handles analytics and config.
     */
    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        // Reports the SDK version with a (1) suffix, giving 1.6.2(1).
        return VER + "(1)";
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void openManager() {

    }

    /**
     * Polls until AdvertMgr exists and its private hasInit field reads true, then invokes its
     * private initClass method by reflection for the Firebase class and sets mAdvertReady on the
     * owner. The weak reference lets the plugin be collected while polling is still scheduled.
     */
    private static final class AdvertInitHandler extends Handler {
        private static final int MAX_RETRY = 5;
        /**
         * Counts down from 5; counting init's call, performDelay schedules at most six attempts,
         * two seconds apart.
         */
        private int retryCnt = MAX_RETRY;
        private boolean hasInit = false;
        private Field fieldHasInit;
        private Method methodInitClass;
        private final WeakReference<SdkFirebaseAnalytics> mRef;

        AdvertInitHandler(SdkFirebaseAnalytics obj) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(obj);
        }

        void performDelay() {
            // Schedules only while the count is non-negative but decrements on every call, so once
            // it drops below zero, further calls schedule nothing.
            if (retryCnt >= 0) {
                sendEmptyMessageDelayed(0, 2000L);
            }
            --retryCnt;
        }

        @SuppressWarnings("TryWithIdenticalCatches")
        @Override
        public void handleMessage(Message msg) {
            // Each attempt runs on a new thread rather than on the main looper; a retry from that
            // thread goes through performDelay, which posts the next message back to the main
            // looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The logged number counts down; the first attempt prints 5 because init's
                        // call already decremented the count to 4.
                        UniSdkUtils.i(TAG, "try cnt: " + (retryCnt + 1));
                        if (AdvertMgr.getInst() == null) {
                            performDelay();
                            return;
                        }
                        AdvertMgr advertMgr = AdvertMgr.getInst();
                        // The Field and Method lookups are cached on the handler, so later
                        // attempts skip the reflective search.
                        if (fieldHasInit == null) {
                            fieldHasInit = AdvertMgr.class.getDeclaredField("hasInit");
                            fieldHasInit.setAccessible(true);
                        }
                        hasInit = (boolean) fieldHasInit.get(advertMgr);
                        if (!hasInit) {
                            performDelay();
                            return;
                        }
                        if (methodInitClass == null) {
                            methodInitClass = AdvertMgr.class.getDeclaredMethod("initClass", String.class);
                            methodInitClass.setAccessible(true);
                        }
                        methodInitClass.invoke(advertMgr, "com.netease.advertSdk.SdkFirebase");
                        // The plugin may have been collected by now; only a live instance is
                        // flagged.
                        if (mRef.get() != null) {
                            mRef.get().mAdvertReady = true;
                        }
                    } catch (Throwable e) {
                        // Any throw, such as a missing field or method, is only logged and ends
                        // the polling without another retry.
                        UniSdkUtils.w(TAG, "" + e);
                    }
                }
            }).start();
        }
    }
}
