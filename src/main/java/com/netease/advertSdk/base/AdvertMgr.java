/*
 * Routes advertising and attribution events from the game to the tracking wrapper classes bundled
 * with the app, and reaches every wrapper only through reflection so that an absent library just
 * logs a stack trace. The first init call starts the upload queue and loads the shared settings.
 * It then finds wrapper classes from the ntadvert_data asset, or by scanning every class name in
 * the app's dex file. Each recognized class is registered in adSdkMap under a channel key, its own
 * asset config is merged into the shared property table, and its handler runs with the INIT event.
 * Later trackEvent, activateApp and completedRegistration calls find the public method whose name
 * equals the channel key and invoke it with the class name, event id, parameter and optional
 * Bundle. Single-channel events that pass checkEvent, and the INIT of every recognized wrapper
 * except metaps, are also serialized to JSON and queued as POST uploads.
 */
package com.netease.advertSdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Eager singleton reached through getInst. All state lives in this one instance: the shared
 * property table, the channel registry and the current context. Every channel handler below has
 * the same (className, eventId, param, Bundle) signature, because invokeEvent and invokeEventAll
 * find handlers by name with exactly those parameter types.
 */
public class AdvertMgr {
    /**
     * Also used as the HTTPQueue instance name in init, post2SDC and exit, so all three operate on
     * the same queue.
     */
    private static final String TAG = "AdvertMgr";
    private static final String AD_SDK_PREFFIX = "com.netease.advertSdk.";
    /**
     * Replaced on every init call, including repeated ones. The chartboost, appang, cashslide and
     * partytrack INIT paths and the metaps ON_START/ON_STOP paths cast it to Activity, so those
     * need init to have received an Activity rather than a plain Context.
     */
    protected Context myCtx;
    private static final String SDK_VERSION = "1.1.0";
    private String channel;
    /**
     * Single store shared by every config file and every channel. Later files overwrite earlier
     * values for the same key, and a key absent from a file keeps whatever an earlier file set.
     * Hashtable rejects null values, which is why setPropStr removes the key instead of storing
     * null.
     */
    private Hashtable<String, String> propDict = new Hashtable<String, String>();
    /**
     * Set by the first init call and never cleared, not even by exit, so only the first init call
     * does the queue, config and platform setup.
     */
    private boolean hasInit = false;
    private static final String HTTP_UTF8 = "UTF-8";
    /**
     * Maps a channel key such as "adjust" or "facebook_ad" to the wrapper's fully qualified class
     * name. Each key must equal the name of a public handler method in this class, because
     * dispatch looks the method up by that string. A class registered twice keeps a single entry.
     */
    private Map<String, String> adSdkMap = new HashMap<String, String>();
    /**
     * Created when the class loads, so getInst never returns null and needs no locking.
     */
    private static final AdvertMgr inst = new AdvertMgr();
    private static final String InMobiAnalytics = "com.inmobi.analytics.InMobiAnalytics";
    private static final String SDC_OVERSEA_UPLOAD_URL = "https://upload-overseas.example";
    private static final String SDC_INNER_UPLOAD_URL = "https://upload-domestic.example";
    /**
     * Callback handed to the queue in init; it returns false for every URL and result without
     * looking at them.
     */
    private HTTPCallback cb = new HTTPCallback() {
        public boolean processResult(String url, String result) {
            return false;
        }
    };

    /**
     * Returns the single shared instance; callers must still call init before readConfig(String)
     * or any tracking call, since those need myCtx and a populated adSdkMap.
     */
    public static AdvertMgr getInst() {
        return inst;
    }

    /**
     * Private so that the eagerly created inst is the only instance.
     */
    private AdvertMgr() {
    }

    /**
     * Setup order matters on the first call: the queue must exist before any INIT upload is
     * enqueued, and EB/SDC_UPLOAD_URL must be loaded before the platform scan posts INIT data,
     * because post2SDC picks its URL from them. Later calls only swap the context.
     */
    public void init(Context ctx) {
        Log.i(TAG, "init");
        myCtx = ctx;
        if (!hasInit) {
            // Started first because checkCurrentPlatform calls postInitData, which enqueues items
            // on this queue.
            HTTPQueue.getInstance(TAG).init(myCtx, cb);
            // Must run before checkCurrentPlatform so that post2SDC already sees EB and
            // SDC_UPLOAD_URL when the INIT records are posted.
            readLibraryConfig();
            checkCurrentPlatform(myCtx);
        } else {
            Log.i(TAG, "init again");
        }
        // Set after both paths, so a repeated call leaves it true and still skips setup.
        hasInit = true;
    }

    /**
     * Loads the upload settings from the ntunisdk_config asset, or from ntunisdk.cfg when the
     * first cannot be opened. Only EB and SDC_UPLOAD_URL are taken from it. A missing or empty
     * file leaves both unset, which makes post2SDC fall back to SDC_INNER_UPLOAD_URL.
     */
    private void readLibraryConfig() {
        String str = null;
        InputStream result = null;
        String fn = "ntunisdk_config";
        AssetManager am = myCtx.getAssets();

        try {
            // A failure here is only logged so that the second file name can be tried; result
            // stays null and triggers the fallback below.
            result = am.open(fn, AssetManager.ACCESS_BUFFER);
        } catch (Exception e) {
            UniSdkUtils.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
        }
        try {
            if (result == null) {
                fn = "ntunisdk.cfg";
                // If this open also fails, the IOException is caught below, str stays null, and
                // the method returns after logging with fn naming the second file.
                result = am.open(fn, AssetManager.ACCESS_BUFFER);
            }
            if (result != null) {

                // The whole asset is taken to be available() bytes and fetched with a single read
                // into a buffer of that size. A zero count means an empty asset.
                int length = result.available();
                if (length == 0) {
                    // Returning inside the try still runs the finally block, so the stream is
                    // closed on this path too.
                    return;
                }
                byte[] buffer = new byte[length];

                result.read(buffer);
                str = new String(buffer, HTTP_UTF8);
            } else {
                UniSdkUtils.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
                return;
            }
        } catch (IOException e) {
            UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
        } finally {
            try {
                // Closes whichever of the two streams was opened; a failing close is ignored
                // because the content has already been copied into str or was never read.
                if (result != null) {
                    result.close();
                }
            } catch (IOException e) {

            }
        }

        // Reached with str null when neither asset could be read, or after an IOException during
        // the read; nothing is parsed in that case.
        if (str == null) {
            UniSdkUtils.d(TAG, fn + " is null");
            return;
        } else {
            UniSdkUtils.d(TAG, str);
        }

        // Checks for the fullwidth colon and curly double quotes, which are not valid JSON
        // punctuation. It only logs an error; parsing is still attempted and will usually fail on
        // them.
        if (str.contains("\uff1a") || str.contains("\u201c") || str.contains("\u201d")) {
            UniSdkUtils.e(TAG, fn + "包含中文特殊字符");
        }
        JSONTokener parser = new JSONTokener(str);
        try {
            // The content must be a JSON object at top level, because the parsed value is cast to
            // JSONObject.
            JSONObject jo = (JSONObject) parser.nextValue();

            // Both values are stored without StrUtil.validate; post2SDC reads them to choose the
            // upload endpoint.
            doConfigVal(jo, "EB", false);
            doConfigVal(jo, "SDC_UPLOAD_URL", false);
        } catch (JSONException e) {
            UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
        }
    }

    /**
     * Convenience form that always runs the value through StrUtil.validate before storing it.
     */
    protected void doConfigVal(JSONObject jo, final String cf) {
        doConfigVal(jo, cf, true);
    }

    /**
     * Copies one key from the parsed config into propDict. The value is stored only when it reads
     * as a string, after StrUtil.validate when validate is true.
     */
    protected void doConfigVal(JSONObject jo, final String cf, boolean validate) {
        // An absent key returns without touching propDict, so a value set by an earlier config
        // file survives.
        if (!jo.has(cf)) {
            return;
        }
        String str = null;
        try {
            // Android's getString coerces non-string values, so a numeric entry such as 12345 is
            // stored as the text "12345". Only a failure leaves str null.
            str = jo.getString(cf);
        } catch (JSONException e) {
            str = null;
        }
        if (str != null) {
            if (validate) {
                // The validated result replaces the raw text; if validate returns null, setPropStr
                // removes the key.
                str = StrUtil.validate(str);
            }
            // Goes through setPropStr, so a null value deletes the key rather than failing on the
            // Hashtable.
            setPropStr(cf, str);
        }
    }

    /**
     * Reads one channel's asset config into the shared property table, using the context from
     * init. It returns false only when the asset cannot be opened or read, or is empty. initClass
     * relies on that result to choose between the _ad and plain variants of facebook, admob and
     * inmobi.
     */
    public boolean readConfig(String fn) {
        Log.i(TAG, "readConfig");
        Log.d(TAG, "fileName=" + fn);

        // Needs init to have set myCtx; this is always true when it is reached through initClass.
        AssetManager am = myCtx.getAssets();
        String str = null;
        InputStream result = null;
        try {
            result = am.open(fn, AssetManager.ACCESS_BUFFER);
            // As in readLibraryConfig, the asset's size is taken from available() and read in one
            // call.
            int length = result.available();
            if (length == 0) {
                Log.w(TAG, fn + " is empty");
                // An empty asset counts as absent, so the caller gets false, just as it does for a
                // missing file.
                return false;
            }
            byte[] buffer = new byte[length];

            result.read(buffer);
            str = new String(buffer, HTTP_UTF8);
        } catch (IOException e) {
            Log.i(TAG, fn + " read exception");
            return false;
        }

        // Catches content that decodes to an empty string even though the asset had bytes.
        if (TextUtils.isEmpty(str)) {
            Log.d(TAG, fn + " is empty");
            return false;
        }
        try {
            //如果是base64编码就先解码
            if (StrUtil.isBase64(str)) {
                byte[] b = Base64.decode(str, Base64.DEFAULT);
                str = new String(b, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same punctuation check as in readLibraryConfig; it only logs and does not stop
        // parsing.
        if (str.contains("\uff1a") || str.contains("\u201c") || str.contains("\u201d")) {
            Log.e(TAG, fn + "包含中文特殊字符");
        }

        JSONTokener parser = new JSONTokener(str);
        try {
            // The decoded text must be a JSON object at top level for the cast to succeed.
            JSONObject jo = (JSONObject) parser.nextValue();
            // The server key is read first and stored without validation.
            doConfigVal(jo, "UNISDK_SERVER_KEY", false);
            // The server key goes to StrUtil.setKey before any of the validated keys below are
            // read; keep this order when adding keys. A file without the key passes whatever value
            // an earlier file stored, or null.
            StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
            // Every channel file is scanned for the full list of keys, so any wrapper's file may
            // set any other wrapper's setting. Keys not listed here, such as NANIGANS_URL,
            // JF_GAMEID or UNISDK_DEVICE_ID, can only arrive through setPropStr.
            doConfigVal(jo, "PINYOU_PARAM_A");
            doConfigVal(jo, "PINYOU_CONVERSION_TYPE");
            doConfigVal(jo, "ZYZ_SID");
            doConfigVal(jo, "FACEBOOK_APPID");
            doConfigVal(jo, "CHARTBOOST_APPID");
            doConfigVal(jo, "CHARTBOOST_APP_SIGNATURE");
            doConfigVal(jo, "APPSFLYER_DEV_KEY");
            doConfigVal(jo, "APPSFLYER_CURRENCY_CODE");
            doConfigVal(jo, "INMOBI_PROPERTY_ID");
            doConfigVal(jo, "INMOBI_DEBUG_MODE");
            doConfigVal(jo, "INMOBI2_PROPERTY_ID");
            doConfigVal(jo, "ADVERTISER_APPID");
            doConfigVal(jo, "APPANG_KEY");
            doConfigVal(jo, "CASHSLIDER_APPID");
            doConfigVal(jo, "PARTYTRACK_APPID");
            doConfigVal(jo, "PARTYTRACK_APPKEY");
            doConfigVal(jo, "VPON_GOAL_ID");
            doConfigVal(jo, "GOOGLE_ANALYTICS_CONFIG_XML");
            doConfigVal(jo, "GOOGLE_ANALYTICS_TRACKING_ID");
            doConfigVal(jo, "ADBERT_GAMEID");
            doConfigVal(jo, "ADBERT_APPLYID");
            doConfigVal(jo, "NANIGANS_APP_ID");
            doConfigVal(jo, "NANIGANS_DEBUG_MODE");
            doConfigVal(jo, "NANIGANS_FB_APP_ID");
            doConfigVal(jo, "ADMOB_CONVERSION_ID");
            doConfigVal(jo, "MAT_ADVERTISER_ID");
            doConfigVal(jo, "MAT_CONVERSION_KEY");
            doConfigVal(jo, "ADJUST_APP_TOKEN");
            doConfigVal(jo, "ADJUST_DEBUG_MODE");
            doConfigVal(jo, "SINGULAR_API_KEY");
            doConfigVal(jo, "SINGULAR_SECRET_KEY");
            doConfigVal(jo, "SEGMENT_WRITE_KEY");
            doConfigVal(jo, "OPEN_SESSION");
            doConfigVal(jo, "INSTALL");
            doConfigVal(jo, "REGISTRATION");
            doConfigVal(jo, "LAUNCH");
            doConfigVal(jo, "DEBUG_MODE");
        } catch (JSONException e) {
            Log.i(TAG, fn + " config parse to json error");
        }

        // Returns true even when JSON parsing failed, so a readable but malformed _ad file still
        // selects the _ad channel variant in initClass.
        return true;
    }

    /**
     * Same as readConfig(String) but takes assets from the given context, so it can be used before
     * init has set myCtx. It fills the same shared propDict and calls StrUtil.setKey in the same
     * way.
     */
    public boolean readConfig(Context ctx, String fn) {
        Log.i(TAG, "readConfig");
        Log.d(TAG, "fileName=" + fn);

        // The only difference from the one-argument form: assets come from ctx instead of myCtx.
        AssetManager am = ctx.getAssets();
        String str = null;
        InputStream result = null;
        try {
            result = am.open(fn, AssetManager.ACCESS_BUFFER);
            int length = result.available();
            if (length == 0) {
                Log.w(TAG, fn + " is empty");
                return false;
            }
            byte[] buffer = new byte[length];

            result.read(buffer);
            str = new String(buffer, HTTP_UTF8);
        } catch (IOException e) {
            Log.i(TAG, fn + " read exception");
            return false;
        }

        if (TextUtils.isEmpty(str)) {
            Log.d(TAG, fn + " is empty");
            return false;
        }
        try {
            //如果是base64编码就先解码
            if (StrUtil.isBase64(str)) {
                byte[] b = Base64.decode(str, Base64.DEFAULT);
                str = new String(b, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (str.contains("\uff1a") || str.contains("\u201c") || str.contains("\u201d")) {
            Log.e(TAG, fn + "包含中文特殊字符");
        }

        JSONTokener parser = new JSONTokener(str);
        try {
            JSONObject jo = (JSONObject) parser.nextValue();
            doConfigVal(jo, "UNISDK_SERVER_KEY", false);
            StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
            doConfigVal(jo, "PINYOU_PARAM_A");
            doConfigVal(jo, "PINYOU_CONVERSION_TYPE");
            doConfigVal(jo, "ZYZ_SID");
            doConfigVal(jo, "FACEBOOK_APPID");
            doConfigVal(jo, "CHARTBOOST_APPID");
            doConfigVal(jo, "CHARTBOOST_APP_SIGNATURE");
            doConfigVal(jo, "APPSFLYER_DEV_KEY");
            doConfigVal(jo, "APPSFLYER_CURRENCY_CODE");
            doConfigVal(jo, "INMOBI_PROPERTY_ID");
            doConfigVal(jo, "INMOBI_DEBUG_MODE");
            doConfigVal(jo, "INMOBI2_PROPERTY_ID");
            doConfigVal(jo, "ADVERTISER_APPID");
            doConfigVal(jo, "APPANG_KEY");
            doConfigVal(jo, "CASHSLIDER_APPID");
            doConfigVal(jo, "PARTYTRACK_APPID");
            doConfigVal(jo, "PARTYTRACK_APPKEY");
            doConfigVal(jo, "VPON_GOAL_ID");
            doConfigVal(jo, "GOOGLE_ANALYTICS_CONFIG_XML");
            doConfigVal(jo, "GOOGLE_ANALYTICS_TRACKING_ID");
            doConfigVal(jo, "ADBERT_GAMEID");
            doConfigVal(jo, "ADBERT_APPLYID");
            doConfigVal(jo, "NANIGANS_APP_ID");
            doConfigVal(jo, "NANIGANS_DEBUG_MODE");
            doConfigVal(jo, "NANIGANS_FB_APP_ID");
            doConfigVal(jo, "ADMOB_CONVERSION_ID");
            doConfigVal(jo, "MAT_ADVERTISER_ID");
            doConfigVal(jo, "MAT_CONVERSION_KEY");
            doConfigVal(jo, "ADJUST_APP_TOKEN");
            doConfigVal(jo, "ADJUST_DEBUG_MODE");
            doConfigVal(jo, "SINGULAR_API_KEY");
            doConfigVal(jo, "SINGULAR_SECRET_KEY");
            doConfigVal(jo, "SEGMENT_WRITE_KEY");
            doConfigVal(jo, "OPEN_SESSION");
            doConfigVal(jo, "INSTALL");
            doConfigVal(jo, "REGISTRATION");
            doConfigVal(jo, "LAUNCH");
            doConfigVal(jo, "DEBUG_MODE");
        } catch (JSONException e) {
            Log.i(TAG, fn + " config parse to json error");
        }

        // The same return rule as the other form: false only for an unreadable or empty asset,
        // true even after a parse error.
        return true;
    }

    /**
     * Returns null for a key that no config file or setPropStr call has stored; handlers treat
     * that the same as an empty value through TextUtils.isEmpty.
     */
    public String getPropStr(String key) {
        if (propDict.containsKey(key)) {
            return propDict.get(key);
        } else {
            return null;
        }
    }

    /**
     * A null value removes the key, so getPropStr then returns null; other values overwrite any
     * earlier entry.
     */
    public void setPropStr(String key, String value) {
        if (value == null) {
            propDict.remove(key);
        } else {
            propDict.put(key, value);
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Posts one INIT record per registered channel. For channel "adjust" the source field becomes
     * "adjustlog", while type and eventName are both "INIT".
     */
    private void postInitData(String channel) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", "INIT");
            data.put("project", "unisdk");
            data.put("source", channel + "log");
            data.put("eventName", "INIT");
            // putOpt leaves the device id field out when UNISDK_DEVICE_ID was never set.
            data.putOpt("unisdk_deviceid", getPropStr("UNISDK_DEVICE_ID"));
            // With org.json, put with a null value removes the key, so game_project is also left
            // out when JF_GAMEID is unset.
            data.put("game_project", getPropStr("JF_GAMEID"));
            post2SDC(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recognizes a known wrapper class by its exact name, ignoring case. It registers the class
     * under its channel key, merges that channel's config asset, runs the handler with INIT, and
     * posts an INIT record. Names that match no branch return at once without logging, which is
     * what happens to almost every class name during the dex scan.
     */
    private void initClass(String className) {
        // The adSdkMap key put in each branch must match the handler method called in that branch,
        // because later events find the handler by that key through reflection.
        if ("com.ipinyou.sdk.ad.factories.AdConversionFactory".equalsIgnoreCase(className)) {
            adSdkMap.put("pinyou", className);
            readConfig("pinyou_data");
            pinyou(className, "INIT", "", null);

            postInitData("pinyou");
        } else if ("com.optaim.receiver.AppInstallReceiver".equalsIgnoreCase(className)) {
            adSdkMap.put("zyz", className);
            readConfig("zyz_data");
            zyz(className, "INIT", "", null);

            postInitData("zyz");
        } else if ("com.netease.advertSdk.SdkFacebook".equalsIgnoreCase(className)) {
            // A readable, non-empty facebook_ad_data asset selects the facebook_ad channel.
            // Otherwise the class is registered as plain facebook and facebook_data is read, so
            // only one of the two keys is registered for this class.
            boolean res = readConfig("facebook_ad_data");
            if (res) {
                adSdkMap.put("facebook_ad", className);
                facebook_ad(className, "INIT", "", null);
                postInitData("facebook_ad");
            } else {
                adSdkMap.put("facebook", className);
                readConfig("facebook_data");
                facebook(className, "INIT", "", null);

                postInitData("facebook");
            }
        } else if ("com.netease.advertSdk.SdkAppsflyer".equalsIgnoreCase(className)) {
            adSdkMap.put("appsflyer", className);
            readConfig("appsflyer_data");
            appsflyer(className, "INIT", "", null);

            postInitData("appsflyer");
        } else if ("com.netease.advertSdk.SdkAdjust".equalsIgnoreCase(className)) {
            adSdkMap.put("adjust", className);
            readConfig("adjust_data");
            adjust(className, "INIT", "", null);

            postInitData("adjust");
        } else if ("com.netease.advertSdk.SdkSingular".equalsIgnoreCase(className)) {
            adSdkMap.put("singular", className);
            readConfig("singular_data");
            singular(className, "INIT", "", null);

            postInitData("singular");
        } else if ("com.netease.advertSdk.SdkSegment".equalsIgnoreCase(className)) {
            adSdkMap.put("segment", className);
            readConfig("segment_data");
            segment(className, "INIT", "", null);

            postInitData("segment");
        } else if ("com.chartboost.sdk.Chartboost".equalsIgnoreCase(className)) {
            adSdkMap.put("chartboost", className);
            readConfig("chartboost_data");
            chartboost(className, "INIT", "", null);

            postInitData("chartboost");
        } else if ("com.netease.advertSdk.SdkAdmob".equalsIgnoreCase(className)) {
            // Same two-way choice as facebook: admob_ad_data decides between the admob_ad and
            // admob channels. Both variants then use the ADMOB_CONVERSION_ID key.
            boolean readMap_admobAd = readConfig("admob_ad_data");
            if (readMap_admobAd) {
                adSdkMap.put("admob_ad", className);
                admob_ad(className, "INIT", "", null);
                postInitData("admob_ad");
            } else {
                readConfig("admob_data");
                adSdkMap.put("admob", className);
                admob(className, "INIT", "", null);
                postInitData("admob");
            }
        } else if ("com.netease.advertSdk.SdkInmobi".equalsIgnoreCase(className)) {
            // Same two-way choice: a readable inmobi_ad_data selects inmobi_ad; otherwise inmobi
            // is registered and inmobi_data is read.
            boolean motherAd = readConfig("inmobi_ad_data");
            if (motherAd) {
                adSdkMap.put("inmobi_ad", className);
                inmobi_ad(className, "INIT", "", null);
                postInitData("inmobi_ad");
            } else {
                adSdkMap.put("inmobi", className);
                readConfig("inmobi_data");
                inmobi(className, "INIT", "", null);

                postInitData("inmobi");
            }
        } else if ("com.mobvista.Tracker".equalsIgnoreCase(className)) {
            adSdkMap.put("advertiser", className);
            readConfig("advertiser_data");
            advertiser(className, "INIT", "", null);

            postInitData("advertiser");
        } else if ("com.nextapps.nasrun.NASRun".equalsIgnoreCase(className)) {
            adSdkMap.put("appang", className);
            readConfig("appang_data");
            appang(className, "INIT", "", null);

            postInitData("appang");
        } else if ("kr.co.cashslide.Cashslide".equalsIgnoreCase(className)) {
            adSdkMap.put("cashslide", className);
            readConfig("cashslide_data");
            cashslide(className, "INIT", "", null);

            postInitData("cashslide");
        } else if ("it.partytrack.sdk.Track".equalsIgnoreCase(className)) {
            Log.i(TAG, "AdvertMgr [initClass] str=" + className);
            adSdkMap.put("partytrack", className);
            readConfig("partytrack_data");
            partytrack(className, "INIT", "", null);

            postInitData("partytrack");
        } else if ("com.netease.advertSdk.VponAdvert".equalsIgnoreCase(className)) {
            adSdkMap.put("vpon", className);
            readConfig("vpon_data");
            vpon(className, "INIT", "", null);

            postInitData("vpon");
        } else if ("com.netease.advertSdk.SdkGoogleAnalytics".equalsIgnoreCase(className)) {
            adSdkMap.put("google_analytics", className);
            readConfig("google_analytics_data");
            google_analytics(className, "INIT", "", null);

            postInitData("google_analytics");
        } else if ("com.adbert.AdbertTrace".equalsIgnoreCase(className)) {
            adSdkMap.put("adbert", className);
            readConfig("adbert_data");
            adbert(className, "INIT", "", null);

            postInitData("adbert");
        } else if ("com.netease.advertSdk.SdkNanigans".equalsIgnoreCase(className)) {
            adSdkMap.put("nanigans", className);
            readConfig("nanigans_data");
            nanigans(className, "INIT", "", null);

            postInitData("nanigans");
        } else if ("com.netease.advertSdk.SdkMAT".equalsIgnoreCase(className)) {
            adSdkMap.put("mat", className);
            readConfig("mat_data");
            mat(className, "INIT", "", null);

            postInitData("mat");
        } else if ("com.netease.advertSdk.SdkFirebase".equalsIgnoreCase(className)) {
            adSdkMap.put("firebase", className);
            readConfig("firebase_data");
            firebase(className, "INIT", "", null);

            postInitData("firebase");
        } else if ("com.netease.advertSdk.Sdkmetaps".equalsIgnoreCase(className)) {
            // The only branch that reads no config asset and posts no INIT record; its INIT uses
            // only the context.
            adSdkMap.put("metaps", className);
            metaps(className, "INIT", "", null);
        } else {
            // Unrecognized names leave adSdkMap, propDict and the upload queue untouched.
            return;
        }

        Log.i(TAG, "initClass");
        Log.d(TAG, "class name:" + className);
    }

    /**
     * Decides which wrapper classes exist. A non-empty ntadvert_data asset lists them explicitly.
     * Without that asset, or when it is empty, every class name in the app's dex file is offered
     * to initClass, which ignores names it does not know.
     */
    private void checkCurrentPlatform(Context ctx) {
        Log.i(TAG, "checkCurrentPlatform");

        //如果配置里有ntadvert_data，就不解析dex了
        AssetManager am = ctx.getAssets();
        String ClassesStr = null;
        InputStream result = null;
        try {
            result = am.open("ntadvert_data", AssetManager.ACCESS_BUFFER);
            int length = result.available();
            // An empty asset is only logged; the empty buffer yields an empty string, which fails
            // the length test below and leads to the dex scan.
            if (length == 0) {
                Log.d(TAG, "ntadvert_data empty");
            }
            byte[] buffer = new byte[length];

            result.read(buffer);
            ClassesStr = new String(buffer, HTTP_UTF8);
        } catch (IOException e) {
            // A missing asset leaves ClassesStr null, which also falls through to the dex scan.
            Log.i(TAG, "ntadvert_data config not found");
        }

        if (ClassesStr != null && ClassesStr.length() > 0) {
            Log.d(TAG, "ntadvert_data:" + ClassesStr);
            // Entries are separated by semicolons and trimmed, so
            // "com.netease.advertSdk.SdkAdjust; com.netease.advertSdk.SdkAppsflyer" initializes
            // the adjust and appsflyer channels in that order. A trailing semicolon or blank entry
            // produces no split entry, or an empty string that initClass ignores.
            String[] Classes = ClassesStr.split(";");
            for (String str : Classes) {
                initClass(str.trim());
            }
            // An explicit list suppresses the dex scan entirely, even if none of its names are
            // recognized.
            return;
        }

        //读dex数据
        Log.i(TAG, "read class from dex");
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        DexFile df;
        Enumeration<String> entries;

        try {
            // Any failure opening the package's own dex file, including errors rather than
            // exceptions, ends platform detection with no channels registered.
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            df = new DexFile(pi.applicationInfo.sourceDir);
            entries = df.entries();
        } catch (Throwable th) {
            th.printStackTrace();
            return;
        }

        // Each class name in the dex is passed to initClass, so the order of initialization
        // follows the dex enumeration order.
        while (entries != null && entries.hasMoreElements()) {
            String str = entries.nextElement();
            initClass(str);
        }

        // The close call is attempted only from API level 14 and still guarded, so a failure there
        // is printed and ignored.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                df.close();
            } catch (Throwable th) {
                // DexFile.close() is only available from API 14
                th.printStackTrace();
            }
        }

    }

    /**
     * Handler for the pinyou channel. Only INIT does anything: it builds a conversion object from
     * PINYOU_PARAM_A and PINYOU_CONVERSION_TYPE and notifies it once. All other events are
     * accepted and ignored, and every reflection failure is printed rather than thrown.
     */
    public void pinyou(String className, String eventId, String revenue, Bundle b) {
        Log.d(TAG, "pinyou");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + revenue);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }

        try {
            // Loading the class first turns a missing library into ClassNotFoundException before
            // any event branch runs.
            Class.forName(className);
            if ("INIT".equals(eventId)) {
                // The factory method is static, so invoke gets a null target, and it receives the
                // application context rather than myCtx.
                Method method = Class.forName(className).getMethod("createAdConversion", Context.class, String.class, String.class);
                String str1 = getPropStr("PINYOU_PARAM_A");
                String str2 = getPropStr("PINYOU_CONVERSION_TYPE");
                Object o = method.invoke(null, myCtx.getApplicationContext(), str1, str2);
                Log.i(TAG, "calling pinyou noticeToPinyou, param_a:" + str1 + ";conversionType:" + str2);
                // The notify method is resolved on the runtime class of the returned object, not
                // on the factory class.
                method = o.getClass().getMethod("noticeToPinyou");
                method.invoke(o);
            } else if ("OPEN_SESSION".equals(eventId) || "REGISTRATION".equals(eventId) || "INSTALL".equals(eventId) || "LAUNCH".equals(eventId)) {

            } else if ("PURCHASE".equals(eventId)) {

            } else {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the zyz channel. INIT sends a broadcast carrying ZYZ_SID; the wrapper class
     * itself is never called, and its presence is only checked by loading it.
     */
    public void zyz(String className, String eventId, String revenue, Bundle b) {
        Log.d(TAG, "zyz");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + revenue);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }

        try {
            // Used only as a presence check; if the class is missing, no broadcast is sent.
            Class.forName(className);
            if ("INIT".equals(eventId)) {
                String sid = getPropStr("ZYZ_SID");
                Log.i(TAG, "calling zyz interface, SID:" + sid);
                String str = "com.optaim.zyzservice.SETUP";
                String key = "com.optaim.zyzservice.SID";
                // The broadcast is sent through myCtx with the SID as an extra, even when ZYZ_SID
                // is unset and the extra is null.
                Intent i = new Intent(str);
                i.putExtra(key, sid);
                myCtx.sendBroadcast(i);

            } else if ("OPEN_SESSION".equals(eventId) || "REGISTRATION".equals(eventId) || "INSTALL".equals(eventId) || "LAUNCH".equals(eventId)) {

            } else if ("PURCHASE".equals(eventId)) {

            } else {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the appsflyer channel. It maps known event ids to static wrapper methods and
     * sends any other id, with its param, to handleCustomEvent. INSTALL and LAUNCH are accepted
     * and ignored.
     */
    public void appsflyer(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "appsflyer");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class<?> c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                // An empty INIT param is replaced by APPSFLYER_CURRENCY_CODE, so the wrapper's
                // third init argument comes from config unless the caller supplies one.
                if (TextUtils.isEmpty(param)) {
                    param = getPropStr("APPSFLYER_CURRENCY_CODE");
                }
                Method method = c.getMethod("init", Context.class, String.class, String.class);
                String key = getPropStr("APPSFLYER_DEV_KEY");
                method.invoke(null, myCtx, key, param);
            } else if ("OPEN_SESSION".equals(eventId)) {
                Method method = c.getMethod("handleLogin", String.class);
                method.invoke(null, param);
            } else if ("REGISTRATION".equals(eventId)) {
                Method method = c.getMethod("handleRegister", String.class);
                method.invoke(null, param);
            } else if ("INSTALL".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
                Method method = c.getMethod("handlePurchase", String.class);
                method.invoke(null, param);
            } else if ("LEVEL".equals(eventId) || eventId.startsWith("LEVE") || eventId.startsWith("leve")) {
                Method method = c.getMethod("handleLevel", String.class);
                method.invoke(null, param);
            } else if ("ON_PAUSE".equals(eventId)) {
                Method method = c.getMethod("onPause");
                method.invoke(null);
            } else if ("ON_RESUME".equals(eventId)) {
                Method method = c.getMethod("onResume");
                method.invoke(null);
            } else if ("AD_SDK_CUSTOM_USERID".equals(eventId)) {
                Method method = c.getMethod("handleCustomerUserId", String.class);
                method.invoke(null, param);
            } else if ("AD_SDK_DEEP_LINK".equals(eventId)) {
                Method method = c.getMethod("handleDeepLink");
                method.invoke(null);
            } else {
                // Catch-all: any unlisted id, such as "TUTORIAL", is forwarded with its param, so
                // new event names need no change here.
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the chartboost channel. It forwards INIT and Activity lifecycle events to static
     * wrapper methods that take the Activity, and ignores everything else. Every branch except
     * ON_BACKPRESSED casts myCtx to Activity.
     */
    public void chartboost(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "chartboost");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                Method method = c.getMethod("startWithAppId", Activity.class, String.class, String.class);
                String appId = getPropStr("CHARTBOOST_APPID");
                String signature = getPropStr("CHARTBOOST_APP_SIGNATURE");
                // Requires the context given to init to be an Activity; the app id and signature
                // come from CHARTBOOST_APPID and CHARTBOOST_APP_SIGNATURE.
                method.invoke(null, (Activity) myCtx, appId, signature);

                // Notify the beginning of the Activity lifecycle for Chartboost
                method = c.getMethod("onCreate", Activity.class);
                // onCreate is called right after startWithAppId within INIT, so the wrapper sees
                // the lifecycle start even though no separate create event is sent.
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_START".equals(eventId)) {
                Method method = c.getMethod("onStart", Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_STOP".equals(eventId)) {
                Method method = c.getMethod("onStop", Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_PAUSE".equals(eventId)) {
                Method method = c.getMethod("onPause", Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_RESUME".equals(eventId)) {
                Method method = c.getMethod("onResume", Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_DESTROY".equals(eventId)) {
                Method method = c.getMethod("onDestroy", Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_BACKPRESSED".equals(eventId)) {
                // The back-press call takes no arguments, unlike the other lifecycle forwards.
                Method method = c.getMethod("onBackPressed");
                method.invoke(null);
            } else {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the adjust channel. INIT needs ADJUST_APP_TOKEN, pause/resume/new-intent are
     * forwarded, the listed standard events are no-ops, and any other id goes to
     * handleCustomEvent.
     */
    public void adjust(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "adjust");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String appToken = getPropStr("ADJUST_APP_TOKEN");
                // Without a token INIT stops here, so the wrapper is never initialized, although
                // the channel stays registered and later events are still forwarded.
                if (TextUtils.isEmpty(appToken)) {
                    Log.e(TAG, "appToken is null");
                    return;
                }
                String debugMode = getPropStr("ADJUST_DEBUG_MODE");
                // Debug mode is on only for the exact string "1"; "true" or "yes" give false.
                boolean b1 = "1".equals(debugMode);
                Method method = c.getMethod("init", Context.class, String.class, boolean.class);
                method.invoke(null, myCtx, appToken, b1);
            } else if ("INSTALL".equals(eventId)) {
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("OPEN_SESSION".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("ON_PAUSE".equals(eventId)) {
                Method method = c.getMethod("onPause");
                method.invoke(null);
            } else if ("ON_RESUME".equals(eventId)) {
                Method method = c.getMethod("onResume");
                method.invoke(null);
            } else if ("ON_NEWINTENT".equals(eventId)) {
                // The new-intent call passes no Intent; the wrapper is only told that one arrived.
                Method method = c.getMethod("onNewIntent");
                method.invoke(null);
            } else if ("PURCHASE".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
            } else {
                // PURCHASE and LEVEL are explicit no-ops, so only ids outside the listed set reach
                // handleCustomEvent.
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the singular channel. INIT needs both keys, AD_SDK_CUSTOM_USERID sets the user
     * id, and every other id, including standard ones such as PURCHASE, is forwarded as a custom
     * event.
     */
    public void singular(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "singular");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String apiKey = getPropStr("SINGULAR_API_KEY");
                String secretKey = getPropStr("SINGULAR_SECRET_KEY");
                // If either key is empty, INIT returns without initializing the wrapper, while the
                // channel remains registered.
                if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
                    Log.e(TAG, "apiKey or secretKey is null");
                    return;
                }
                Method method = c.getMethod("init", Context.class, String.class, String.class);
                method.invoke(null, myCtx, apiKey, secretKey);
            } else if ("AD_SDK_CUSTOM_USERID".equals(eventId)) {
                Method method = c.getMethod("handleCustomerUserId", String.class);
                method.invoke(null, param);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the segment channel, shaped like singular but with a single SEGMENT_WRITE_KEY
     * required for INIT; every other id except the custom user id goes to handleCustomEvent.
     */
    public void segment(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "segment");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String writeKey = getPropStr("SEGMENT_WRITE_KEY");
                // An empty write key aborts INIT only; later events are still dispatched to the
                // wrapper.
                if (TextUtils.isEmpty(writeKey)) {
                    Log.e(TAG, "writeKey is null");
                    return;
                }
                Method method = c.getMethod("init", Context.class, String.class);
                method.invoke(null, myCtx, writeKey);
            } else if ("AD_SDK_CUSTOM_USERID".equals(eventId)) {
                Method method = c.getMethod("handleCustomerUserId", String.class);
                method.invoke(null, param);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the facebook channel. INIT passes only the context, REGISTRATION and PURCHASE
     * hand over the caller's Bundle, and every other non-null id not listed is logged as a generic
     * event with its param and Bundle. Session, install, launch, pause and resume are ignored
     * here.
     */
    public void facebook(String className, String eventId, String revenue, Bundle b) {
        Log.d(TAG, "facebook");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + revenue);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                Method method = c.getMethod("init", Context.class);
                method.invoke(null, myCtx);
            } else if ("OPEN_SESSION".equals(eventId) || "INSTALL".equals(eventId) || "LAUNCH".equals(eventId)) {

            } else if ("REGISTRATION".equals(eventId)) {
                Method method = c.getMethod("handleRegistration", Bundle.class);
                // The Bundle is passed exactly as given, so a null Bundle reaches the wrapper as
                // null.
                method.invoke(null, b);
            } else if ("LEVEL".equals(eventId)) {
                Method method = c.getMethod("handleLevel", String.class);
                method.invoke(null, revenue);
            } else if ("ON_PAUSE".equals(eventId) || "ON_RESUME".equals(eventId)) {

            } else if ("PURCHASE".equals(eventId)) {
                double price = 0.0;
                try {
                    // The revenue text becomes the price: "4.99" gives 4.99, while "" or "abc"
                    // throw NumberFormatException and give 0.0, so the purchase is still reported.
                    price = Double.parseDouble(revenue);
                } catch (NumberFormatException e) {
                    price = 0.0;
                }
                // The wrapper method is looked up with a boxed Double parameter, and the primitive
                // price is autoboxed by invoke to match it.
                Method method = c.getMethod("handlePurchase", Double.class, Bundle.class);
                method.invoke(null, price, b);
            } else if (eventId != null) {
                Method method = c.getMethod("logEvent", String.class, String.class, Bundle.class);
                method.invoke(null, eventId, revenue, b);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the facebook_ad channel, chosen by initClass when facebook_ad_data is readable.
     * It matches facebook except that ON_PAUSE and ON_RESUME are forwarded to the wrapper's
     * onPause and onResume.
     */
    public void facebook_ad(String className, String eventId, String revenue, Bundle b) {
        Log.d(TAG, "facebook_ad");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + revenue);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                Method method = c.getMethod("init", Context.class);
                method.invoke(null, myCtx);
            } else if ("OPEN_SESSION".equals(eventId) || "INSTALL".equals(eventId) || "LAUNCH".equals(eventId)) {

            } else if ("REGISTRATION".equals(eventId)) {
                Method method = c.getMethod("handleRegistration", Bundle.class);
                method.invoke(null, b);
            } else if ("LEVEL".equals(eventId)) {
                Method method = c.getMethod("handleLevel", String.class);
                method.invoke(null, revenue);
            } else if ("ON_PAUSE".equals(eventId)) {
                Method method = c.getMethod("onPause");
                method.invoke(null);
            } else if ("ON_RESUME".equals(eventId)) {
                Method method = c.getMethod("onResume");
                method.invoke(null);
            } else if ("PURCHASE".equals(eventId)) {
                // Same price rule as facebook: a non-numeric revenue becomes 0.0, so a purchase
                // with an unparsable amount is still sent.
                double price = 0.0;
                try {
                    price = Double.parseDouble(revenue);
                } catch (NumberFormatException e) {
                    price = 0.0;
                }
                Method method = c.getMethod("handlePurchase", Double.class, Bundle.class);
                method.invoke(null, price, b);
            } else if (eventId != null) {
                Method method = c.getMethod("logEvent", String.class, String.class, Bundle.class);
                method.invoke(null, eventId, revenue, b);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handler for the admob channel. INIT needs ADMOB_CONVERSION_ID, OPEN_SESSION, LEVEL and
     * CREATEROLE are forwarded with param (and Bundle where the wrapper takes one), the other
     * listed standard events are no-ops, and unknown ids become custom events.
     */
    public void admob(String className, String eventId, String param, Bundle bundle) {
        Log.d(TAG, "admob");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        }
        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String conversionId = getPropStr("ADMOB_CONVERSION_ID");
                // An empty conversion id skips INIT only; the other branches still call into the
                // wrapper.
                if (TextUtils.isEmpty(conversionId)) {
                    Log.e(TAG, "conversionId is null");
                    return;
                }
                Method method = c.getMethod("init", Context.class, String.class);
                method.invoke(null, myCtx, conversionId);
            } else if ("OPEN_SESSION".equals(eventId)) {
                // OPEN_SESSION reaches the wrapper as a login, carrying both the param and the
                // caller's Bundle.
                Method method = c.getMethod("handleLogin", String.class, Bundle.class);
                method.invoke(null, param, bundle);
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("INSTALL".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("ON_PAUSE".equals(eventId)) {
            } else if ("ON_RESUME".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
                Method method = c.getMethod("handleLevel", String.class);
                method.invoke(null, param);
            } else if ("CREATEROLE".equals(eventId)) {
                // CREATEROLE is forwarded with both param and Bundle, unlike the custom-event
                // fallback, which drops the Bundle.
                Method method = c.getMethod("handleCreateRole", String.class, Bundle.class);
                method.invoke(null, param, bundle);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the admob_ad channel, chosen when admob_ad_data is readable. Its branches and
     * the ADMOB_CONVERSION_ID key are identical to admob, so the variants differ only in which
     * config asset was merged at startup.
     */
    public void admob_ad(String className, String eventId, String param, Bundle bundle) {
        Log.d(TAG, "admob_ad");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        }
        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String conversionId = getPropStr("ADMOB_CONVERSION_ID");
                if (TextUtils.isEmpty(conversionId)) {
                    Log.e(TAG, "conversionId is null");
                    return;
                }
                Method method = c.getMethod("init", Context.class, String.class);
                method.invoke(null, myCtx, conversionId);
            } else if ("OPEN_SESSION".equals(eventId)) {
                Method method = c.getMethod("handleLogin", String.class, Bundle.class);
                method.invoke(null, param, bundle);
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("INSTALL".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("ON_PAUSE".equals(eventId)) {
            } else if ("ON_RESUME".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
                Method method = c.getMethod("handleLevel", String.class);
                method.invoke(null, param);
            } else if ("CREATEROLE".equals(eventId)) {
                Method method = c.getMethod("handleCreateRole", String.class, Bundle.class);
                method.invoke(null, param, bundle);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the inmobi channel. INIT needs INMOBI_PROPERTY_ID and reads INMOBI_DEBUG_MODE.
     * The listed standard events are no-ops, and CREATEROLE and unknown ids go to
     * handleCustomEvent.
     */
    public void inmobi(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "inmobi");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String propertyId = getPropStr("INMOBI_PROPERTY_ID");
                String debugMode = getPropStr("INMOBI_DEBUG_MODE");
                // As with adjust, only the exact string "1" turns debug mode on.
                boolean b1 = "1".equals(debugMode);
                // The debug flag is computed before this check, but an empty property id still
                // returns before anything is invoked.
                if (TextUtils.isEmpty(propertyId)) {
                    Log.e(TAG, "PROPERTY_ID为空");
                    return;
                }
                Method method = c.getMethod("init", Context.class, String.class, boolean.class);
                method.invoke(null, myCtx, propertyId, b1);
            } else if ("OPEN_SESSION".equals(eventId)) {
            } else if ("END_SESSION".equals(eventId)) {
            } else if ("INSTALL".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("ON_PAUSE".equals(eventId)) {
            } else if ("ON_RESUME".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else if ("CREATEROLE".equals(eventId)) {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                // CREATEROLE forwards its id with a null param, so any caller-supplied param is
                // dropped; unknown ids in the next branch keep theirs.
                method.invoke(null, eventId, null);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the inmobi_ad channel, chosen when inmobi_ad_data is readable. Its branches and
     * config keys match inmobi exactly.
     */
    public void inmobi_ad(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "inmobi_ad");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String propertyId = getPropStr("INMOBI_PROPERTY_ID");
                String debugMode = getPropStr("INMOBI_DEBUG_MODE");
                boolean b1 = "1".equals(debugMode);
                if (TextUtils.isEmpty(propertyId)) {
                    Log.e(TAG, "PROPERTY_ID为空");
                    return;
                }
                Method method = c.getMethod("init", Context.class, String.class, boolean.class);
                method.invoke(null, myCtx, propertyId, b1);
            } else if ("OPEN_SESSION".equals(eventId)) {
            } else if ("END_SESSION".equals(eventId)) {
            } else if ("INSTALL".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("ON_PAUSE".equals(eventId)) {
            } else if ("ON_RESUME".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else if ("CREATEROLE".equals(eventId)) {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, null);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the advertiser channel. INIT and ON_RESUME both call conversionTrack with
     * ADVERTISER_APPID, so a conversion is sent at startup and again on each resume the caller
     * reports. Every other id is ignored.
     */
    public void advertiser(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "advertiser");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {

                String appId = getPropStr("ADVERTISER_APPID");
                // An empty app id stops INIT here; the same check is repeated on ON_RESUME, so
                // nothing is tracked until the id is configured.
                if (TextUtils.isEmpty(appId)) {
                    Log.e(TAG, "ADVERTISER_APPID为空");
                    return;
                }
                Method method = c.getMethod("conversionTrack", Context.class, String.class);
                method.invoke(null, myCtx, appId);
            } else if ("ON_RESUME".equals(eventId)) {
                String appId = getPropStr("ADVERTISER_APPID");
                if (TextUtils.isEmpty(appId)) {
                    Log.e(TAG, "ADVERTISER_APPID为空");
                    return;
                }
                Method method2 = c.getMethod("conversionTrack", Context.class, String.class);
                method2.invoke(null, myCtx, appId);
            } else if ("ON_BACKPRESSED".equals(eventId)) {
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("INSTALL".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the appang channel. Only INIT does anything: it runs the wrapper with
     * APPANG_KEY.
     */
    public void appang(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "appang");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String str1 = getPropStr("APPANG_KEY");
                Log.i(TAG, "calling appang interface, KEY:" + str1);
                Method method = c.getMethod("run", Context.class, String.class);
                // The method is declared with a Context parameter but receives myCtx cast to
                // Activity, so init must have been given an Activity.
                method.invoke(null, (Activity) myCtx, str1);
                Log.i(TAG, "calling " + method);
            } else if ("OPEN_SESSION".equals(eventId) || "REGISTRATION".equals(eventId) || "INSTALL".equals(eventId) || "LAUNCH".equals(eventId)) {

            } else if ("PURCHASE".equals(eventId)) {

            } else {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the cashslide channel. Only INIT does anything: it constructs the wrapper with
     * the Activity and CASHSLIDER_APPID, then reports a first launch on that instance.
     */
    public void cashslide(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "cashslide");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String str = getPropStr("CASHSLIDER_APPID");
                Log.i(TAG, "calling cashslide interface, APPID:" + str);
                // use the two-argument (Activity, appId) constructor
                Constructor[] cons = c.getConstructors();
                if (cons != null) {
                    for (int i = 0; i < cons.length; i++) {
                        // Constructors are matched by parameter count alone. Every public
                        // constructor with exactly two parameters is tried, each getting a new
                        // instance and an appFirstLaunched call.
                        Type[] ts = cons[i].getGenericParameterTypes();
                        if (ts != null && ts.length == 2) {
                            // Arguments are (Activity, appId). A constructor whose two parameter
                            // types do not accept these throws IllegalArgumentException, which is
                            // caught below.
                            Object o = cons[i].newInstance((Activity) myCtx, str);
                            Method method = c.getMethod("appFirstLaunched");
                            method.invoke(o);
                            Log.i(TAG, "calling " + method);
                        }
                    }
                }
            } else if ("OPEN_SESSION".equals(eventId) || "REGISTRATION".equals(eventId) || "INSTALL".equals(eventId) || "LAUNCH".equals(eventId)) {

            } else if ("PURCHASE".equals(eventId)) {

            } else {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the partytrack channel. INIT starts the wrapper with a numeric app id and key.
     * PURCHASE reports an item payment from JSON or Bundle data. Any other id is treated as a
     * numeric event code. Session, registration, install and launch are no-ops.
     */
    public void partytrack(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "partytrack");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String str = getPropStr("PARTYTRACK_APPID");
                Log.i(TAG, "calling partytrack interface, APPID:" + str);
                str = getPropStr("PARTYTRACK_APPKEY");
                Log.i(TAG, "calling partytrack interface, APPKEY:" + str);

                Method method = c.getMethod("start", Context.class, int.class, String.class);
                // PARTYTRACK_APPID must be decimal digits: "1234" is passed as the int 1234.
                int appId = Integer.parseInt(getPropStr("PARTYTRACK_APPID"));
                String key = getPropStr("PARTYTRACK_APPKEY");
                method.invoke(null, (Activity) myCtx, appId, key);
                Log.i(TAG, "calling " + method);
            } else if ("OPEN_SESSION".equals(eventId) || "REGISTRATION".equals(eventId) || "INSTALL".equals(eventId) || "LAUNCH".equals(eventId)) {

            } else if ("PURCHASE".equals(eventId)) {
                String itemName = "";
                float itemPrice = 0.0f;
                String itemPriceCurrency = "";
                int itemNum = 0;

                // A non-empty param must be JSON with four fields, for example
                // {"itemName":"gem","itemPrice":"0.99","itemPriceCurrency":"USD","itemNum":1}.
                // Price is read as a string and parsed, giving 0.99f.
                if (!TextUtils.isEmpty(param)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(param);
                        itemName = json.getString("itemName");
                        // itemPrice goes through getString and then Float.parseFloat, so both
                        // "0.99" and 0.99 in the JSON yield 0.99f.
                        itemPrice = Float.parseFloat(json.getString("itemPrice"));
                        itemPriceCurrency = json.getString("itemPriceCurrency");
                        itemNum = json.getInt("itemNum");
                    } catch (JSONException e) {
                        Log.e(TAG, "json parse error");
                        e.printStackTrace();
                        // A missing field or malformed JSON ends the purchase here, so payment is
                        // never called with partial data.
                        return;
                    }

                } else {
                    // With an empty param the same four fields come from the Bundle by the same
                    // key names. Absent keys give null strings and zero numbers.
                    itemName = b.getString("itemName");
                    itemPrice = b.getFloat("itemPrice");
                    itemPriceCurrency = b.getString("itemPriceCurrency");
                    itemNum = b.getInt("itemNum");
                }
                Method method = c.getMethod("payment", String.class, float.class, String.class, int.class);
                method.invoke(null, itemName, itemPrice, itemPriceCurrency, itemNum);
                Log.i(TAG, "calling " + method);
            } else {
                // Every id that is not INIT, PURCHASE or one of the four no-op ids lands here. The
                // method lookup happens before the id is parsed, so a missing method is reported
                // even for non-numeric ids.
                Method method = c.getMethod("event", int.class);
                int str;
                try {
                    // The event id itself is the numeric code: "42" calls event(42), while
                    // "TUTORIAL" fails to parse and is only logged.
                    str = Integer.parseInt(eventId);
                    Log.i(TAG, "calling partytrack interface, int_enent:" + str);
                    method.invoke(null, str);
                } catch (Exception e) {
                    Log.w(TAG, "calling Exception=" + e.toString());
                }
                Log.i(TAG, "calling " + method);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the vpon channel. Only INIT does anything: it calls onCreate with the context
     * and VPON_GOAL_ID. Every other id falls into an empty branch.
     */
    public void vpon(String className, String eventId, String param, Bundle b) {
        Log.d(TAG, "vpon");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String goalId = getPropStr("VPON_GOAL_ID");
                // An empty goal id skips the only call this handler ever makes.
                if (TextUtils.isEmpty(goalId)) {
                    Log.e(TAG, "VPON_GOAL_ID为空");
                    return;
                }
                Method method = c.getMethod("onCreate", Context.class, String.class);
                method.invoke(null, myCtx, goalId);
            } else if ("OPEN_SESSION".equals(eventId)) {

            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("INSTALL".equals(eventId)) {
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else {
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the google_analytics channel. INIT passes both config values even when they are
     * null. Two dedicated ids read hit data from the Bundle, and all other ids go to
     * handleCustomEvent with param.
     */
    public void google_analytics(String className, String eventId, String param, Bundle b) {

        Log.i(TAG, "google_analytics");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {

                String googleConfigXml = getPropStr("GOOGLE_ANALYTICS_CONFIG_XML");
                String googleTrackingId = getPropStr("GOOGLE_ANALYTICS_TRACKING_ID");
                Log.d(TAG, "configXml=" + googleConfigXml);
                Log.d(TAG, "trackingId=" + googleTrackingId);

                Method method = c.getMethod("init", Context.class, String.class, String.class);
                // No emptiness check here: null config values reach the wrapper, which decides how
                // to handle them.
                method.invoke(null, myCtx, googleConfigXml, googleTrackingId);
            } else if ("GOOGLE_ANALYTICS_EVENT".equals(eventId)) {
                // GOOGLE_ANALYTICS_EVENT and GOOGLE_ANALYTICS_SCREEN read every field from the
                // Bundle, so callers must pass one for these ids.
                String category = b.getString("category");
                String action = b.getString("action");
                String label = b.getString("label");
                // value stays null unless the Bundle contains the key, which separates "no value"
                // from an explicit 0.
                boolean isSetValue = b.containsKey("value");
                Long value = null;
                if (isSetValue) {
                    value = b.getLong("value");
                }
                String screenName = b.getString("screenName");

                // The Long parameter type lets the null value above pass through invoke; a
                // primitive long parameter could not take null.
                Method method = c.getMethod("sendEvent", String.class, String.class, String.class, Long.class, String.class);
                method.invoke(null, category, action, label, value, screenName);
            } else if ("GOOGLE_ANALYTICS_SCREEN".equals(eventId)) {
                String screenName = b.getString("screenName");
                Method method = c.getMethod("sendScreen", String.class);
                method.invoke(null, screenName);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the adbert channel. Only INIT does anything: it sends the game and apply ids,
     * both of which must be non-empty.
     */
    public void adbert(String className, String eventId, String param, Bundle b) {

        Log.d(TAG, "adbert");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {

                String gameId = getPropStr("ADBERT_GAMEID");
                String applyId = getPropStr("ADBERT_APPLYID");
                // Each id is checked separately so the log names the missing one. Either one
                // missing skips the send.
                if (TextUtils.isEmpty(gameId)) {
                    Log.e(TAG, "ADBERT GAMEID 为空");
                    return;
                }
                if (TextUtils.isEmpty(applyId)) {
                    Log.e(TAG, "ADBERT APPLYID 为空");
                    return;
                }

                Method method = c.getMethod("send", Context.class, String.class, String.class);
                method.invoke(null, myCtx, gameId, applyId);
            } else {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the nanigans channel. INIT needs a numeric app id and a second app id, with an
     * optional URL and debug flag. Registration, login, level, purchase, destroy and tutorial are
     * forwarded, LAUNCH is a no-op, and unknown ids become custom events.
     */
    public void nanigans(String className, String eventId, String param, Bundle b) {

        Log.d(TAG, "nanigans");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {

                String app_id = getPropStr("NANIGANS_APP_ID");
                String fb_app_id = getPropStr("NANIGANS_FB_APP_ID");
                // NANIGANS_URL is not among the keys readConfig loads, so it is only present if
                // set through setPropStr.
                String url = getPropStr("NANIGANS_URL");
                String debug_mode = getPropStr("NANIGANS_DEBUG_MODE");
                // Only the exact string "1" enables debug mode.
                boolean b1 = "1".equals(debug_mode);

                if (TextUtils.isEmpty(app_id)) {
                    Log.e(TAG, "NANIGANS_APP_ID 为空");
                    return;
                }
                if (TextUtils.isEmpty(fb_app_id)) {
                    Log.e(TAG, "NANIGANS_FB_APP_ID 为空");
                    return;
                }
                // Unlike the two ids, a missing URL only logs a warning, and null is passed on to
                // the wrapper.
                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "url 为空");
                }

                Method method = c.getMethod("init", Context.class, String.class, Integer.class, String.class, boolean.class);
                // The app id text is converted to an Integer, so "123" is passed as 123. The
                // wrapper's third parameter is the boxed Integer type to match.
                method.invoke(null, myCtx, fb_app_id, Integer.valueOf(app_id), url, b1);
            } else if ("LAUNCH".equals(eventId)) {

            } else if ("REGISTRATION".equals(eventId)) {
                Method method = c.getMethod("handleRegister", String.class);
                method.invoke(null, param);
            } else if ("OPEN_SESSION".equals(eventId)) {

                Method method = c.getMethod("handleLogin", String.class);
                method.invoke(null, param);
            } else if ("LEVEL".equals(eventId)) {
                String level = param;
                Method method = c.getMethod("handleLevel", String.class);
                method.invoke(null, level);

            } else if ("PURCHASE".equals(eventId)) {
                String purchase = param;
                Method method = c.getMethod("handlePurchase", String.class);
                method.invoke(null, purchase);
            } else if ("ON_DESTROY".equals(eventId)) {
                // The wrapper's destroy hook is looked up under exactly this name, onDestory, so
                // the name must stay in step with the wrapper class.
                Method method = c.getMethod("onDestory");
                method.invoke(null);
            } else if ("TUTORIAL".equals(eventId)) {
                Method method = c.getMethod("handleTutorial");
                method.invoke(null);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the mat channel. INIT needs both MAT_ADVERTISER_ID and MAT_CONVERSION_KEY. Only
     * ON_RESUME, ON_START and ON_STOP are forwarded among the lifecycle events, the listed
     * standard events are no-ops, and unknown ids go to handleCustomEvent.
     */
    public void mat(String className, String eventId, String param, Bundle b) {

        Log.d(TAG, "mat");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                String advertiser_id = getPropStr("MAT_ADVERTISER_ID");
                // Each required value is checked separately with its own log line; either one
                // missing skips init.
                if (TextUtils.isEmpty(advertiser_id)) {
                    Log.e(TAG, "MAT_ADVERTISER_ID is null");
                    return;
                }
                String key = getPropStr("MAT_CONVERSION_KEY");
                if (TextUtils.isEmpty(key)) {
                    Log.e(TAG, "MAT_CONVERSION_KEY is null");
                    return;
                }

                Method method = c.getMethod("init", Context.class, String.class, String.class);
                method.invoke(null, myCtx, advertiser_id, key);
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("OPEN_SESSION".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else if ("ON_DESTROY".equals(eventId)) {
            } else if ("TUTORIAL".equals(eventId)) {
            } else if ("ON_RESUME".equals(eventId)) {
                Method method = c.getMethod("onResume");
                method.invoke(null);
            } else if ("ON_PAUSE".equals(eventId)) {

            } else if ("ON_START".equals(eventId)) {
                Method method = c.getMethod("onStart");
                method.invoke(null);
            } else if ("ON_STOP".equals(eventId)) {
                Method method = c.getMethod("onStop");
                method.invoke(null);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the metaps channel. It logs at info level and never logs the Bundle. INIT passes
     * only the context, PURCHASE forwards param, ON_START and ON_STOP pass the Activity, other
     * listed ids are no-ops, and the rest become custom events.
     */
    public void metaps(String className, String eventId, String param, Bundle b) {
        Log.i(TAG, "metaps");
        Log.i(TAG, "className=" + className);
        Log.i(TAG, "event=" + eventId);
        Log.i(TAG, "param=" + param);

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                Method method = c.getMethod("init", Context.class);
                method.invoke(null, myCtx);
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("OPEN_SESSION".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
                Method method = c.getMethod("handlePurchase", String.class);
                method.invoke(null, param);
            } else if ("ON_DESTROY".equals(eventId)) {
            } else if ("TUTORIAL".equals(eventId)) {
            } else if ("ON_RESUME".equals(eventId)) {
            } else if ("ON_PAUSE".equals(eventId)) {
            } else if ("ON_START".equals(eventId)) {
                // Start and stop cast myCtx to Activity, unlike INIT, which takes any Context.
                Method method = c.getMethod("onStart", Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_STOP".equals(eventId)) {
                Method method = c.getMethod("onStop", Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the firebase channel. INIT passes only the context, and every standard id listed
     * is a no-op. Only ids outside that list reach the wrapper, as handleCustomEvent with param.
     */
    public void firebase(String className, String eventId, String param, Bundle b) {

        Log.d(TAG, "firebase");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + eventId);
        Log.d(TAG, "param=" + param);
        if (b != null) {
            Log.d(TAG, "bundle=" + b.toString());
        }

        try {
            Class c = Class.forName(className);
            if ("INIT".equals(eventId)) {
                Method method = c.getMethod("init", Context.class);
                method.invoke(null, myCtx);
            } else if ("LAUNCH".equals(eventId)) {
            } else if ("REGISTRATION".equals(eventId)) {
            } else if ("OPEN_SESSION".equals(eventId)) {
            } else if ("LEVEL".equals(eventId)) {
            } else if ("PURCHASE".equals(eventId)) {
            } else if ("ON_DESTROY".equals(eventId)) {
            } else if ("TUTORIAL".equals(eventId)) {
            } else if ("ON_RESUME".equals(eventId)) {
            } else if ("ON_PAUSE".equals(eventId)) {
            } else if ("ON_START".equals(eventId)) {
            } else if ("ON_STOP".equals(eventId)) {
            } else {
                Method method = c.getMethod("handleCustomEvent", String.class, String.class);
                method.invoke(null, eventId, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one event to every registered channel, iterating adSdkMap in HashMap order, which is
     * unspecified. Unlike invokeEvent, it posts nothing to the upload endpoint. A failure in one
     * channel is printed and the loop continues with the next.
     */
    private void invokeEventAll(String eventId, String param, Bundle b) {
        if (adSdkMap != null && adSdkMap.size() >= 1) {
            for (String channel : adSdkMap.keySet()) {
                try {
                    // The channel key is used as the handler method name, which is why keys in
                    // adSdkMap must match the public handler methods exactly.
                    Method method = AdvertMgr.class.getMethod(channel, String.class, String.class, String.class, Bundle.class);
                    // The registered class name is passed as the handler's first argument, so each
                    // handler loads the class it was registered with.
                    method.invoke(this, adSdkMap.get(channel), eventId, param, b);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Log.e(TAG, "没有读取到广告SDK信息");
        }
    }

    /**
     * Broadcasts OPEN_SESSION with an empty param and no Bundle to all channels; what each does
     * with it depends on its handler.
     */
    public void activateApp() {
        invokeEventAll("OPEN_SESSION", "", null);
    }

    /**
     * Broadcasts REGISTRATION with an empty param and no Bundle; facebook's handler therefore
     * receives a null Bundle.
     */
    public void completedRegistration() {
        invokeEventAll("REGISTRATION", "", null);
    }

    /**
     * Sends one event to a single named channel. The channel must be a registered key such as
     * "appsflyer", and the event is also posted upstream when checkEvent allows.
     */
    public void trackEvent(String eventName, String channel, String revenue, Bundle bundle) {
        invokeEvent(eventName, channel, revenue, bundle);
    }

    /**
     * Sends the same event to several channels, each with its own param. For example, PURCHASE
     * with {"appsflyer":"9.99","adjust":"9.99"} calls two handlers. A null or empty map does
     * nothing.
     */
    public void trackEvent(String eventName, Map<String, String> args) {
        if (args == null || args.size() <= 0) {
            return;
        }
        for (String key : args.keySet()) {
            invokeEvent(eventName, key, args.get(key), null);
        }
    }

    /**
     * Same fan-out as the map form above, but every channel also receives the same Bundle.
     */
    public void trackEvent(String eventName, Map<String, String> args, Bundle b) {
        if (args == null || args.size() <= 0) {
            return;
        }
        for (String key : args.keySet()) {
            invokeEvent(eventName, key, args.get(key), b);
        }
    }

    /**
     * Dispatches one event to one channel's handler and then, when checkEvent allows, queues a
     * JSON record of it for upload. With no channels registered, it only logs an error and ignores
     * even an empty event id.
     */
    private void invokeEvent(String eventId, String channel, String revenue, Bundle b) {
        Log.i(TAG, "AdvertMgr [invokeEvent]  event=" + eventId + ", chnl=" + channel + ", param=" + revenue);

        if (adSdkMap != null && adSdkMap.size() >= 1) {
            // Empty or null event ids are rejected before any handler runs, which protects
            // handlers that call methods on eventId.
            if (TextUtils.isEmpty(eventId)) {
                Log.e(TAG, "事件为空");
                return;
            }

            try {
                // The handler is found by the channel name. A name with no matching method throws
                // NoSuchMethodException, which is printed, and nothing is posted.
                Method method = AdvertMgr.class.getMethod(channel, String.class, String.class, String.class, Bundle.class);
                Log.i(TAG, "AdvertMgr [invokeEvent] calling method=" + method);
                // Handlers catch their own reflection failures, so this call returns normally, and
                // the upload below happens even when the wrapper call itself failed. An exception
                // thrown out of the handler skips the upload because it shares this try block.
                method.invoke(this, adSdkMap.get(channel), eventId, revenue, b);
                // For example, ("PURCHASE", "appsflyer", "9.99") posts type and eventName
                // "PURCHASE", source "appsflyerlog" and param "9.99". ("ON_PAUSE", "adjust") posts
                // nothing.
                if (checkEvent(eventId, channel)) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type", eventId);
                        data.put("project", "unisdk");
                        data.put("source", channel + "log");
                        data.put("eventName", eventId);
                        data.put("game_project", getPropStr("JF_GAMEID"));
                        // The device identifier comes from the shared SdkMgr instance, unlike the
                        // INIT records from postInitData, which carry no udid.
                        data.put("udid", SdkMgr.getInst().getUdid());
                        data.putOpt("unisdk_deviceid", getPropStr("UNISDK_DEVICE_ID"));
                        // param is included only when non-empty, so the "" sent by
                        // activateApp-style calls never appears in the record.
                        if (!TextUtils.isEmpty(revenue)) {
                            data.put("param", revenue);
                        }
                        if (b != null && b.size() > 0) {
                            // The Bundle is flattened through JsonUtils into string pairs and
                            // stored as one JSON-encoded string under "bundle", not as a nested
                            // object.
                            Map<String, String> map = JsonUtils.obj2str(JsonUtils.bundle2Map(b));
                            JSONObject task = new JSONObject();
                            for (Map.Entry<String, String> m : map.entrySet()) {
                                task.put(m.getKey(), m.getValue());
                            }
                            data.put("bundle", task.toString());
                        }
                        Log.i(TAG, "AdvertMgr [invokeEvent] post2SDC json=" + data.toString());
                        post2SDC(data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "没有读取到广告SDK信息");
        }
    }

    /**
     * Decides whether invokeEvent uploads an event. AD_SDK_CUSTOM_USERID, INSTALL and LAUNCH are
     * never uploaded, for any channel. The chartboost test comes after those three and before the
     * lifecycle ids, so ("ON_PAUSE", "chartboost") returns true and uploads, ("ON_PAUSE",
     * "adjust") returns false, and ("LAUNCH", "chartboost") still returns false.
     */
    private boolean checkEvent(String eventId, String channel) {
        // The order of these tests is the rule itself: moving the chartboost test changes which of
        // its events are uploaded. Any id not named here, including custom ones, returns true.
        if ("AD_SDK_CUSTOM_USERID".equals(eventId)) return false;
        else if ("INSTALL".equals(eventId)) return false;
        else if ("LAUNCH".equals(eventId)) return false;
        else if ("chartboost".equals(channel)) return true;
        else if ("ON_BACKPRESSED".equals(eventId)) return false;
        else if ("ON_DESTROY".equals(eventId)) return false;
        else if ("ON_PAUSE".equals(eventId)) return false;
        else if ("ON_RESUME".equals(eventId)) return false;
        else if ("ON_START".equals(eventId)) return false;
        else if ("ON_STOP".equals(eventId)) return false;
        else return true;
    }

    /**
     * Queues one JSON body as a POST. The URL is SDC_UPLOAD_URL when set; otherwise the oversea
     * constant when EB is exactly "1"; otherwise the inner constant. An EB of "true" therefore
     * selects the inner endpoint.
     */
    private void post2SDC(String s) {
        Log.d(TAG, "jsonStr=" + s);
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        // A configured SDC_UPLOAD_URL wins over EB, whatever EB holds.
        if (getPropStr("SDC_UPLOAD_URL") != null) {
            item.url = getPropStr("SDC_UPLOAD_URL");
        } else if ("1".equals(getPropStr("EB"))) {
            item.url = SDC_OVERSEA_UPLOAD_URL;
        } else {
            item.url = SDC_INNER_UPLOAD_URL;
        }

        // Every item is marked synchronous and tagged "SDC" through transParam; the queue's
        // handling of these fields lives in HTTPQueue.
        item.bSync = true;
        item.transParam = "SDC";

        item.setBody(s);

        // checkResend is called on the same named queue before each new item is added.
        HTTPQueue.getInstance(TAG).checkResend();
        HTTPQueue.getInstance(TAG).addItem(item);
    }

    /**
     * Closes the upload queue created in init. hasInit stays true, so a later init call does not
     * reopen it.
     */
    public void exit() {
        HTTPQueue.getInstance(TAG).close();
    }

    /**
     * Returns the SDK_VERSION constant.
     */
    public String getAdvertSDKVersion() {
        return SDK_VERSION;
    }
}
