/*
 * Connects Unity game code to AdvertMgr. getInst reads Unity's current activity by reflection,
 * passes it to AdvertMgr.init once and caches the manager. trackEvent sends one
 * AdvertMgr.trackEvent call for each entry of a channel JSON object. destroyInst clears only the
 * cached manager, so the next getInst runs init again.
 */
package com.netease.advertSdk.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertU3d {
    private static final String TAG = "AdvertU3d";
    /**
     * Filled by the first successful Class.forName lookup and reused afterwards.
     * ClassNotFoundException reaches the caller if the Unity player class is absent.
     */
    private static Class<?> unityPlayClass = null;

    private static Class<?> getUnityPlayerClass() throws ClassNotFoundException {
        if (unityPlayClass == null) {
            unityPlayClass = Class.forName("com.unity3d.player.UnityPlayer");
        }
        return unityPlayClass;
    }

    private static AdvertU3d instU3d = null;
    public static AdvertU3d getInstU3d() {
        if (instU3d == null) {
            instU3d = new AdvertU3d();
        }
        return instU3d;
    }

	private static AdvertMgr inst = null;
    /**
     * currentActivity is a static field, hence get(null). A reflection failure is thrown before
     * inst is set, so inst stays null and the next call tries again.
     */
    public static AdvertMgr getInst()throws IllegalAccessException,
            IllegalArgumentException, NoSuchFieldException, ClassNotFoundException {
		if (inst == null) {
            Log.i(TAG, "AdvertU3d init!");
            AdvertMgr.getInst().init(
                    (Context) getUnityPlayerClass().getField("currentActivity").get(null));
            inst = AdvertMgr.getInst();
		}
		return inst;
	}

    public static void destroyInst() {
        Log.i(TAG, "AdvertU3d destroy!");
        inst = null;
    }
	
	public static void trackEvent(String advtEvent, String chnlDtl){
        trackEvent(advtEvent,chnlDtl,"");
	}

    /**
     * chnlDtl must be a JSON object, and each key/value pair gives one call. For example,
     * {"a":1,"b":"x"} sends ("a","1") and ("b","x") with the same bundle.
     */
    public static void trackEvent(String advtEvent, String chnlDtl,String eventParamsJson){

        if (TextUtils.isEmpty(chnlDtl)){
            Log.e(TAG,"chnlDtl is null");
            return;
        }
        Bundle eventParamsBundle = new Bundle();
        if(!TextUtils.isEmpty(eventParamsJson)){
            // jsonStringToBundle returns null for malformed JSON, so the bundle passed on can be
            // null.
            eventParamsBundle = JsonUtils.jsonStringToBundle(eventParamsJson);
        }
        Log.d(TAG,"=====AdvertU3d.trackEvent");

        JSONObject chnlJson ;
        try {
            chnlJson = new JSONObject(chnlDtl);
            Iterator<String> it = chnlJson.keys();

            while (it.hasNext()) {
                String key =(String) it.next();
                Object value = chnlJson.get(key);
                Log.d(TAG,"param : "+value.toString());
                AdvertMgr.getInst().trackEvent(advtEvent,key,value.toString(),eventParamsBundle);
            }
        } catch (JSONException e) {
            // A chnlDtl that doesn't parse is only printed, and no event is sent.
            e.printStackTrace();
        }
    }
}
