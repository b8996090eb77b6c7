/*
 * Forwards the game's custom tracking events to ad attribution channels through AdvertMgr, and
 * acts as a login-free second channel. init copies the game id, the EB flag and the GAID into
 * AdvertMgr, initializes it and reports success at once, while login only stores fixed placeholder
 * credentials. Each trackCustomEvent call is first mirrored by reflection to every SDK instance
 * flagged INNER_MODE_ADVERTISING_CHANNEL. It is then routed either to the channels named in
 * ad_channel or to the channels whose names appear as keys in the params. extendFunc turns JSON
 * requests addressed to "ngadvert" into trackCustomEvent calls and answers errors through
 * extendFuncCall.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.GaidUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * advert联运
 */
public class SdkNGAdvert extends SdkBase {
    private static final String TAG = "UniSDK ngadvert";
    private static final String CHANNEL = "ngadvert";
    private static final String SDK_VERSION = "1.1.6";
    /**
     * methodId written into the JSON that is sent to SdkMgr.ntExtendFunc for channels in
     * newAdList.
     */
    private static final String METHOD_NGADVERT_TRACK_EVENT = "ngAdvertTrackEvent";
    /**
     * Channel names looked up as top-level keys in event params when no ad_channel is given; each
     * matching key's value goes to AdvertMgr.trackEvent for that channel.
     */
    private final HashSet<String> advertListConst = new HashSet<>();
    /**
     * Channels not sent to AdvertMgr; their events are wrapped as extendFunc JSON and passed to
     * SdkMgr.ntExtendFunc.
     */
    private final HashSet<String> newAdList = new HashSet<>();
    /**
     * Reflective handle to SdkBase.trackCustomEvent, resolved once on the first spcTrackEvent;
     * stays null if discovery throws.
     */
    private Method mtTrackEvent;
    /**
     * Built lazily on the first event and never rebuilt, because it is assigned before discovery
     * runs; if discovery throws, mirroring stays off for the life of this object.
     */
    private HashSet<SdkBase> adInstSet;

    public SdkNGAdvert(Context context) {
        super(context);
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        initAdvertListConst();
    }

    private void initAdvertListConst(){
        advertListConst.add("appsflyer");
        advertListConst.add("adjust");
        advertListConst.add("firebase");
        advertListConst.add("facebook");
        advertListConst.add("singular");
        advertListConst.add("segment");
        newAdList.add("mrgs");
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");

        // Copied only when non-empty, so an unset game id never overwrites a value already in
        // AdvertMgr.
        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
            AdvertMgr.getInst().setPropStr("JF_GAMEID", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        }
        if(SdkMgr.getInst().hasFeature("EB")){
            AdvertMgr.getInst().setPropStr("EB", "1");
        }
        // If the GaidUtils$Callback class is absent, the ClassNotFoundException is caught and GAID
        // setup is skipped, but init still goes on to initialize AdvertMgr.
        try {
            Class<?> gaidCallback = Class
                    .forName("com.netease.ntunisdk.base.utils.GaidUtils$Callback");
            if (gaidCallback != null) {
                UniSdkUtils.d(TAG, "GaidUtils$Callback is ready.");
                //获取设备标识ID（GAID)的接口类
                GaidUtils.Callback mCallback = new GaidUtils.Callback() {
                    @Override
                    public void done(String gaid) {
                        UniSdkUtils.d(TAG, "gaid = " + gaid);
                        AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
                        AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
                    }
                };
                String gaid = GaidUtils.getCachedGaid(mCallback);
                if (!TextUtils.isEmpty(gaid)) {
                    UniSdkUtils.d(TAG, "gaid = " + gaid);
                    AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
                    AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        registerExtendFunc();
        // The props above are set before AdvertMgr.init so they are already in place when it
        // starts.
        AdvertMgr.getInst().init(myCtx);
        // Success is reported synchronously, without waiting for a GAID that arrives through the
        // callback.
        listener.finishInit(0);
    }

    @Override
    public void login() {
        // There is no real account: a fixed uid and session are stored, LOGIN_STAT is set to 1 and
        // success is reported at once.
        setPropStr("UIN","NGAdvertUid");
        setPropStr("SESSION", "NGAdvertSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        // Before login this returns "not_login" rather than null or an empty string.
        if(hasLogin()){
            return  getPropStr("SESSION");

        }
        return  "not_login";
    }
    @Override
    public String getLoginUid() {
        if(hasLogin()){
            return  getPropStr("UIN");

        }
        return "";
    }

    @Override
    public void upLoadUserInfo() { }

    @Override
    public void openManager() { }

    @Override
    public void checkOrder(OrderInfo order) { }

    @Override
    public void logout() { }

    @Override
    public void exit() {
        AdvertMgr.getInst().exit();
    }

    /**
     * Mirroring runs before validation, so even empty events reach ad instances. With params
     * {"ad_channel":"adjust;appsflyer","k":1}, ad_channel is removed and AdvertMgr.trackEvent is
     * called twice with {"k":1}. Without ad_channel, {"adjust":{"a":1},"mrgs":"x"} sends {"a":1}
     * to adjust and
     * {"paramStr":"x","channel":"mrgs","methodId":"ngAdvertTrackEvent","eventName":event} to
     * ntExtendFunc.
     */
    @Override
    protected void trackCustomEvent(String event, String strParams) {
        spcTrackEvent(event, strParams);
        if (TextUtils.isEmpty(event)) {
            UniSdkUtils.w(TAG, "eventName is empty");
            return;
        }

        if (TextUtils.isEmpty(strParams)) {
            UniSdkUtils.w(TAG, "json param is empty");
            return;
        }

        try {
            JSONObject json = new JSONObject(strParams);
            String channels = json.optString("ad_channel");
            if (!TextUtils.isEmpty(channels)) {
                UniSdkUtils.d(TAG, "ad_channel = " + channels);
                json.remove("ad_channel");
                // Per-channel keys are ignored on this path. String.split drops trailing empties,
                // so "adjust;" yields one channel, but ";adjust" yields an empty channel name
                // first.
                String[] adChannels = channels.split(";");
                if (adChannels != null && adChannels.length > 0) {
                    for (String adChannel: adChannels) {
                        AdvertMgr.getInst().trackEvent(event, adChannel, json.toString(), null);
                    }
                }
            }else {
                //处理常用广告渠道
                if(advertListConst != null){
                    for (String adCh : advertListConst) {
                        if (json.has(adCh)) {
                            String adParam = json.optString(adCh);
                            UniSdkUtils.d(TAG, "adCh = " + adCh + ", param = " + adParam);
                            AdvertMgr.getInst().trackEvent(event, adCh, adParam, null);
                        }
                    }
                }
                //处理无法集成源码NewAd
                if(newAdList != null){
                    for(String newAd : newAdList){
                        if(json.has(newAd)){
                            String adParam = json.optString(newAd);
                            JSONObject extendJson = new JSONObject();
                            // A JSON value is nested as an object under paramJson; any other value
                            // travels as plain text under paramStr.
                            if(JsonUtils.isJson(adParam)){
                                extendJson.put("paramJson",  new JSONObject(adParam));

                            }else{
                                extendJson.put("paramStr", adParam);
                            }
                            extendJson.put("channel", newAd);
                            extendJson.put("methodId", METHOD_NGADVERT_TRACK_EVENT);
                            extendJson.put("eventName", event);
                            UniSdkUtils.d(TAG, "newAd extendJson = " + extendJson.toString());
                            SdkMgr.getInst().ntExtendFunc(extendJson.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "json param parse error");
            e.printStackTrace();
        }
    }

    /**
     * Fans the raw event out to other SdkBase instances flagged with
     * INNER_MODE_ADVERTISING_CHANNEL; the outer Throwable catch keeps any failure here from
     * stopping the routing in trackCustomEvent.
     */
    private void spcTrackEvent(String event, String strParams){
        try {
            if (adInstSet == null) {
                adInstSet = new HashSet<>();
                Class<SdkBase> sdkBaseClass = SdkBase.class;
                try {
                    // Every map value is cast to SdkBase; an exception anywhere in this block
                    // leaves mtTrackEvent null, so nothing is mirrored.
                    Map sdkInstMap = ((SdkBase) SdkMgr.getInst()).getSdkInstMap();
                    UniSdkUtils.i(TAG, "map: " + sdkInstMap);
                    for (Object o : sdkInstMap.values()) {
                        SdkBase trackSDK = (SdkBase) o;
                        int trackSDKMode = trackSDK.getPropInt("INNER_MODE_ADVERTISING_CHANNEL", 0);
                        if (trackSDKMode != 0) {
                            adInstSet.add(trackSDK);
                        }
                    }

                    // The manager itself is also a target when it carries the flag.
                    SdkBase sdkInst = (SdkBase) SdkMgr.getInst();
                    if (sdkInst.getPropInt("INNER_MODE_ADVERTISING_CHANNEL", 0) != 0) {
                        adInstSet.add(sdkInst);
                    }

                    // The method is resolved on SdkBase, but Method.invoke on an instance method
                    // dispatches virtually, so each target's own override runs.
                    mtTrackEvent = sdkBaseClass.getDeclaredMethod("trackCustomEvent", String.class, String.class);
                    mtTrackEvent.setAccessible(true);
                    UniSdkUtils.i(TAG, "set: " + adInstSet);
                    UniSdkUtils.i(TAG, "method: " + mtTrackEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mtTrackEvent != null && !adInstSet.isEmpty()) {
                Iterator it = adInstSet.iterator();
                // An exception from one instance is printed and the loop moves on to the next
                // instance.
                while (it.hasNext()) {
                    try {
                        SdkBase sdkInst = (SdkBase) it.next();
                        mtTrackEvent.invoke(sdkInst, event, strParams);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Only requests with channel "ngadvert" (any case) are handled; others return silently.
     * {"channel":"ngadvert","methodId":"trackCustomEvent","eventName":"buy","adjust":{}} becomes
     * trackCustomEvent("buy", "{\"adjust\":{}}"). Replies echo the request with respCode 2 for a
     * missing event, 1 for an unknown methodId, or 10000 on an exception.
     */
    @Override
    public void extendFunc(String data){
        UniSdkUtils.i(TAG, "extendFunc:" + data);
        // If parsing fails, channel is still empty, so no reply is sent from the catch block.
        JSONObject callBackJson = new JSONObject();
        String channel = "";
        try {
            callBackJson = new JSONObject(data);
            JSONObject json = callBackJson;
            String methodId = json.optString("methodId");
            channel = json.optString("channel");
            if (!"ngadvert".equalsIgnoreCase(channel)) {
                return;
            }
            if ("ntTrackCustomEvent".equalsIgnoreCase(methodId) || "trackCustomEvent".equalsIgnoreCase(methodId)) {
                String eventName = json.optString("eventName");
                if (TextUtils.isEmpty(eventName)) {
                    callBackJson.put("respCode", 2);
                    callBackJson.put("respMsg", "event required");
                    extendFuncCall(callBackJson.toString());
                } else {
                    json.remove("methodId");
                    json.remove("eventName");
                    json.remove("channel");
                    trackCustomEvent(eventName, json.toString());
                }
            } else {
                // channel already equals "ngadvert" here, so this reply is always sent.
                if (!TextUtils.isEmpty(channel)) {
                    callBackJson.put("respCode", 1);
                    callBackJson.put("respMsg", "methodId not exist");
                    extendFuncCall(callBackJson.toString());
                }
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    callBackJson.put("respCode", 10000);
                    callBackJson.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(callBackJson.toString());
                } catch (JSONException e1) {

                }
            }
        }
    }

    @Override
    public String getChannel() { return CHANNEL; }

    @Override
    public String getSDKVersion() { return SDK_VERSION; }

    /**
     * Reports the same version string as getSDKVersion.
     */
    protected String getUniSDKVersion(){
        return SDK_VERSION;
    }

    private void registerExtendFunc(){
    }

}
