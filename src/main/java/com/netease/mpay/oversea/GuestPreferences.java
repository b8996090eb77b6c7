/*
 * Stores guest strings in a private SharedPreferences file named "GuestSp" held in one static
 * field. init must run before saveValue; until init runs, loadValue returns defaultValue.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

class GuestPreferences {
    private static SharedPreferences preferences;

    static synchronized void init(Context context) {
        preferences = context.getSharedPreferences("GuestSp", Context.MODE_PRIVATE);
    }

    static void saveValue(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        if(null==editor){
            Logger3.logDebug("null editor");
            return;
        }
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    static String loadValue(String key, String defaultValue) {
        if (null == preferences) {
            Logger3.logDebug("null preference");
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }
}
