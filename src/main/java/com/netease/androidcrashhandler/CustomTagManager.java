/*
 * Store of up to 20 custom tags kept in one JSON object. After each accepted change, the object's
 * serialised form is republished as the custom_data_raw parameter. Every access locks the
 * singleton instance.
 */
package com.netease.androidcrashhandler;

import android.text.TextUtils;

import org.json.JSONObject;

public class CustomTagManager {
    private final int MAX_TAG_SIZE = 20;
    private final int MAX_TAG_LENGTH = 32;
    private final int MAX_VALUE_LENGTH = 100;
    /**
     * Live tag map. getCustomTag returns this object itself, so callers see later edits.
     */
    private JSONObject jsonObject = new JSONObject();

    private static CustomTagManager INSTANCE = new CustomTagManager();

    public static CustomTagManager getInstance() {
        return INSTANCE;
    }

    public Object getCustomTag() {
        synchronized (this) {
            return jsonObject;
        }
    }

    public void setCustomTag(String key, String value) {
        synchronized (this) {
            try {

                // Keys must be 1 to 32 characters and string values 1 to 100 characters. Anything
                // else is ignored without notice.
                if (!TextUtils.isEmpty(key) && key.length() <= MAX_TAG_LENGTH &&
                        !TextUtils.isEmpty(value) && value.length() <= MAX_VALUE_LENGTH) {
                    // An existing key may be overwritten even when the store is full, but a new
                    // key is accepted only while fewer than 20 are stored. Example: with 20 tags
                    // held, a 21st key is dropped.
                    if (jsonObject.has(key) || jsonObject.length() < MAX_TAG_SIZE) {
                        jsonObject.putOpt(key, value);
                        NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("custom_data_raw", jsonObject.toString());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setCustomTag(String key, long value) {
        synchronized (this) {
            try {
                // Numeric values check only the key, so any long is accepted.
                if (!TextUtils.isEmpty(key) && key.length() <= MAX_TAG_LENGTH) {
                    if (jsonObject.has(key) || jsonObject.length() < MAX_TAG_SIZE) {
                        jsonObject.putOpt(key, value);
                        NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("custom_data_raw", jsonObject.toString());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void removeCustomTag(String key) {
        synchronized (this) {
            try {
                if (jsonObject.has(key)) {
                    jsonObject.remove(key);
                }
                // The parameter is republished even when the key was absent.
                NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("custom_data_raw", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
