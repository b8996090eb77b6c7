/*
 * Persists per-app SDK values in Android SharedPreferences, with the file name and every key
 * stored Base64-encoded via CommonUtil. Each call opens the preferences through getPrefs, which
 * derives the file name from the app key and secret, so instances built with the same pair share
 * one file. Writes use apply(), which updates the in-memory values at once and saves to disk in
 * the background.
 */
package com.netease.mcount.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mcount.util.CommonUtil;

public class SdkPrefs {

    /**
     * Key names are encoded once at class load, so readers and writers must use these same
     * constants to reach the stored entries.
     */
    private static final class PrefKeys {
        public static final String versionKey = CommonUtil.encodeBase64("version");
        public static final String configKey = CommonUtil.encodeBase64("config_key");
        public static final String lastUploadClientInfoTimeKey = CommonUtil.encodeBase64("last_upload_client_info_time_key");
        public static final String transactionIdSuffixKey = CommonUtil.encodeBase64("last_transaction_id_suffix");
    }

    private static final String prefix = CommonUtil.encodeBase64("com.netease.mcount.netease_mcount");

    private static final String commonName = CommonUtil.encodeBase64("common");

    private static final String prefsBaseName = prefix + commonName;

    private final String appKey;
    private final String appSecret;

    private final Context context;

    public SdkPrefs(Context context, String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * The file name is the encoded prefix plus the encoded app UUID, so which file is used depends
     * on the UUID derived from the key and secret.
     */
    private SharedPreferences getPrefs() {
        String appUuid = CommonUtil.getAppUuid(appKey, appSecret);
        String prefsName = prefix + CommonUtil.encodeBase64(appUuid);
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public final String getConfigKey() {
        SharedPreferences prefs = getPrefs();
        return CommonUtil.decodeBase64(prefs.getString(PrefKeys.configKey, ""));
    }

    public final void setTransactionIdSuffix(int suffix) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PrefKeys.transactionIdSuffixKey, suffix);
        editor.apply();
    }

    public final void setConfigKey(String configString) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // A version number of 3 is written with every config save, although getConfigKey does not
        // read it.
        editor.putInt(PrefKeys.versionKey, 3);
        editor.putString(PrefKeys.configKey, CommonUtil.encodeBase64(configString));
        editor.apply();
    }

    public final int getTransactionIdSuffix() {
        SharedPreferences prefs = getPrefs();
        // Returns 0 when no suffix has been saved yet.
        return prefs.getInt(PrefKeys.transactionIdSuffixKey, 0);
    }

}
