/*
 * Keeps one SessionFlags object in a SharedPreferences file, passing prefsName to encrypt and
 * decrypt and storing the bytes as hex under sdk_config. getInstance hands out one shared store.
 * getConfig loads the flags once and records whether nothing was stored. saveConfig replaces and
 * writes the flags, and isFirstRun reports the record.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SdkConfigStore extends PrefsBase {
    private static SdkConfigStore instance;

    private SessionFlags config;
    private boolean firstRun = false;

    private SdkConfigStore(Context context, String prefsName) {
        super(context, prefsName);

    }

    public static SdkConfigStore getInstance(Context context, String prefsName) {
        // A different non-null prefsName replaces the shared store; a null name keeps the current
        // one, or builds one with a null name if none exists yet.
        if (instance == null || (prefsName != null && !prefsName.equals(instance.prefsName))) {
            synchronized (SdkConfigStore.class) {
                if (instance == null) {
                    instance = new SdkConfigStore(context, prefsName);
                } else if (prefsName != null) {
                    if (!prefsName.equals(instance.prefsName)) {
                        instance = new SdkConfigStore(context, prefsName);
                    }
                }
            }
        }

        return instance;
    }

    public SessionFlags getConfig() {
        // Only this first load sets firstRun; a later saveConfig does not reset it, so isFirstRun
        // stays true for this instance.
        if (config == null) {
            synchronized (SdkConfigStore.class) {
                if (config == null) {
                    String cached = prefs.getString("sdk_config", "");
                    if (TextUtils.isEmpty(cached)) {
                        firstRun = true;
                        config = new SessionFlags();
                    } else {
                        firstRun = false;
                        config = parseConfig(cached);
                    }
                }
            }
        }

        return config;
    }

    public synchronized void saveConfig(SessionFlags config) {
        this.config = config;
        byte[] binary = encrypt(prefsName, config.toBytes());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("sdk_config", CryptoUtils.bytesToHex(binary));
        // apply writes to disk asynchronously; the in-memory config is already updated.
        editor.apply();
    }

    /**
     * A stored value that fails hex decoding or decryption yields default flags, yet firstRun
     * stays false.
     */
    private SessionFlags parseConfig(String cached) {
        byte[] binary = CryptoUtils.hexToBytes(cached);
        if (binary == null) {
            return new SessionFlags();
        }
        byte[] decrypted = decrypt(prefsName, binary);
        return decrypted != null ? SessionFlags.fromBytes(decrypted) : new SessionFlags();
    }


    public synchronized static boolean isFirstRun(Context context, String prefsName) {
        // Returns false without touching the store when the setting is disabled.
        if (!SdkContext.getInstance().isSettingEnabled()) return false;

        SdkConfigStore configStore = SdkConfigStore.getInstance(context, prefsName);
        configStore.getConfig();
        return configStore.firstRun;
    }

}
