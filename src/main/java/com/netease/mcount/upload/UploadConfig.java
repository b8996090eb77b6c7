/*
 * Value object for upload settings, built either from fixed defaults or from a JSON object whose
 * snake_case keys toJson writes back. source is 1 when the object is read from JSON, and otherwise
 * whatever was passed in; the no-argument constructor passes 0. isFallback is true only for 0.
 */
package com.netease.mcount.upload;

import com.netease.mcount.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadConfig {

    public boolean enabled;
    public long uploadInterval;
    public int uploadBatch;
    public boolean uploadOnlyWifi;
    public int maxCacheItems;
    public int maxItemsPerRound;
    public long expireTime;
    public List<String> excludeKeys;
    public String baseTransactionId;
    public String logLevel;
    public long timestamp;
    public String excludeStepPattern;
    private final int source;

    public UploadConfig() {
        this(0);
    }

    public UploadConfig(int source) {
        this.source = source;
        enabled = false;
        // Ten minutes in milliseconds; the scheduler uses it as the period with
        // TimeUnit.MILLISECONDS.
        uploadInterval = 600000L;
        uploadOnlyWifi = true;
        uploadBatch = 20;
        maxCacheItems = 1000;
        maxItemsPerRound = 100;
        // One day in seconds; callers multiply it by 1000 before comparing it with millisecond
        // times.
        expireTime = 86400L;
        excludeKeys = new ArrayList<String>();
        baseTransactionId = "";
        logLevel = LogLevel.DISABLED.name();
        // Creation time in seconds. toJson does not write it, so a config restored from JSON
        // carries its load time instead.
        timestamp = System.currentTimeMillis() / 1000;
        excludeStepPattern = "";
    }

    public UploadConfig(JSONObject json) throws JSONException {
        this.source = 1;
        // Required keys are read with get* and throw JSONException when missing or of the wrong
        // type. Only exclude_keys, log_level and exclude_step_pattern are optional.
        enabled = json.getBoolean("enabled");
        uploadInterval = json.getInt("upload_interval");
        uploadOnlyWifi = json.getBoolean("upload_only_wifi");
        uploadBatch = json.getInt("upload_batch");
        maxCacheItems = json.getInt("max_cache_items");
        maxItemsPerRound = json.getInt("max_items_one_round");
        expireTime = json.getLong("expire_time");
        excludeKeys = new ArrayList<String>();
        JSONArray array = json.optJSONArray("exclude_keys");
        if (array != null)
            for (int i = 0; i < array.length(); i++)
                excludeKeys.add(array.getString(i));
        baseTransactionId = json.getString("base_transaction_id");
        logLevel = json.optString("log_level", LogLevel.DISABLED.name());
        timestamp = System.currentTimeMillis() / 1000;
        excludeStepPattern = json.optString("exclude_step_pattern");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("enabled", enabled);
        json.put("upload_interval", uploadInterval);
        json.put("upload_only_wifi", uploadOnlyWifi);
        json.put("upload_batch", uploadBatch);
        json.put("max_cache_items", maxCacheItems);
        json.put("max_items_one_round", maxItemsPerRound);
        json.put("expire_time", expireTime);
        // Written as a JSON array so that the constructor's optJSONArray reads it back.
        json.put("exclude_keys", new JSONArray(excludeKeys));
        json.put("base_transaction_id", baseTransactionId);
        json.put("log_level", logLevel);
        json.put("exclude_step_pattern", excludeStepPattern);
        return json;
    }

    public boolean isFallback() {
        return source == 0;
    }
}
