/*
 * Holds upload settings for each key/channel pair: server address fields, the encrypted and debug
 * flags read by the asset loader, and a lazily loaded UploadConfig. That config is cached in
 * memory and persisted as JSON through SdkPrefs. loadConfig reads the stored JSON once and falls
 * back to defaults when it cannot be parsed. saveConfig replaces the cached copy and writes it
 * back, so later loadConfig calls return the saved object without re-reading storage.
 */
package com.netease.mcount.upload;

import android.content.Context;

import com.netease.mcount.ServerUrls;
import com.netease.mcount.prefs.SdkPrefs;
import com.netease.mcount.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHolder {

    public volatile String serverHost;
    public volatile String uploadPath;
    public boolean encrypted = false;
    public boolean debug = false;

    public String appKey;
    public String channel;
    public volatile String storageKey;
    private volatile UploadConfig config = null;
    public volatile String cachePath;
    public static long lastSyncTime = 0;
    public static long lastCheckTime = -1;
    private static final Map<String, ConfigHolder> instances = new ConcurrentHashMap<String, ConfigHolder>();

    public int mode = 0;
    public String filePath = ServerUrls.PRIMARY_URL;
    public String altFilePath = ServerUrls.SECONDARY_URL;

    public static ConfigHolder getInstance(String key, String channel) {
        String keyChannel = CommonUtil.joinWithUnderscore(key, channel);
        if (!instances.containsKey(keyChannel)) {
            synchronized (instances) {
                if (!instances.containsKey(keyChannel))
                    instances.put(keyChannel, new ConfigHolder(key, channel));
            }
        }
        return instances.get(keyChannel);
    }

    public ConfigHolder(String key, String channel) {
        this.appKey = key;
        this.channel = channel;
    }

    /**
     * Double-checked lazy load; the lock is on the class, so every holder shares it. If the stored
     * string fails to parse, the result is a default UploadConfig whose isFallback is true, and
     * that default stays cached until saveConfig replaces it.
     */
    public UploadConfig loadConfig(Context context) {
        if (config == null) {
            synchronized (ConfigHolder.class) {
                if (config == null)
                    try {
                        SdkPrefs sdkPrefs = new SdkPrefs(context, this.appKey, this.channel);
                        JSONObject json = new JSONObject(sdkPrefs.getConfigKey());
                        config = new UploadConfig(json);
                    } catch (JSONException e) {
                        CommonUtil.logDebugTagged(this.appKey, this.channel, "failed to load config from storage.\n" + e.getMessage());
                        config = new UploadConfig();
                    }
            }
        }
        return config;
    }

    public String getFilePath() {
        // A mode of 1 selects the alternate path; any other value, including the default 0,
        // selects the primary.
        return 1 == mode ? altFilePath : filePath;
    }

    /**
     * A null config is ignored. The in-memory copy is set before writing, so it takes effect even
     * if serialising fails and nothing is stored.
     */
    public synchronized void saveConfig(Context context, UploadConfig config) {
        if (config == null)
            return;
        this.config = config;
        try {
            SdkPrefs sdkPrefs = new SdkPrefs(context, this.appKey, this.channel);
            sdkPrefs.setConfigKey(config.toJson().toString());
        } catch (JSONException e) {
            CommonUtil.logThrowable(e);
        }
    }

    /**
     * True only when the cached config was not built by the default constructor with source 0.
     */
    public boolean isLoaded(Context context) {
        return !loadConfig(context).isFallback();
    }
}
