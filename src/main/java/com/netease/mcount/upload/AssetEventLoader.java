/*
 * Loads a JSON event mapping from the app's assets and keeps it, for each app key and channel
 * pair, as a two-level map: first by top-level JSON key, then by each entry's eventType, down to a
 * JSONArray of the entry objects. loadEvents adds to the stored map, while reloadEvents clears it
 * first; both read through readAssetJson. If the asset text is not valid JSON, readAssetJson
 * decodes it and decrypts it with the app key. When the matching config is marked encrypted, is
 * not in debug mode and the asset is plain JSON, it also writes an encrypted copy to the files
 * directory and logs that file's name, yet still returns the parsed plain content.
 */
package com.netease.mcount.upload;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.util.CipherUtil;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.FileUtil2;
import com.netease.mcount.util.TextCodec;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetEventLoader {

    private String appKey;
    private String channel;
    /**
     * Maps each top-level key of the asset JSON to a map from eventType to the entries of that
     * type. loadEventsInto fills it, and getEventsByType hands out this same map, so callers see
     * later reloads.
     */
    private Map<String, Map<String, JSONArray>> eventsByType = new HashMap<String, Map<String, JSONArray>>();
    private static final Map<String, AssetEventLoader> instances = new ConcurrentHashMap<String, AssetEventLoader>();

    /**
     * Returns one loader per key/channel pair, created on the first request. The second
     * containsKey check under the lock stops two threads that both missed from each creating and
     * storing their own loader.
     */
    public static AssetEventLoader getInstance(String key, String channel) {
        String keyChannel = CommonUtil.joinWithUnderscore(key, channel);
        if (!instances.containsKey(keyChannel)) {
            synchronized (instances) {
                if (!instances.containsKey(keyChannel))
                    instances.put(keyChannel, new AssetEventLoader(key, channel));
            }
        }
        return instances.get(keyChannel);
    }

    public AssetEventLoader(String key, String channel) {
        this.appKey = key;
        this.channel = channel;
    }

    /**
     * Splits an array of event objects by their eventType string and keeps input order within each
     * group. For example, [{eventType:a},{eventType:b},{eventType:a}] gives a→2 entries and b→1.
     * An element that is not an object, or that lacks eventType, is printed and skipped.
     */
    private static Map<String, JSONArray> groupByEventType(JSONArray events) {
        Map<String, JSONArray> result = new HashMap<String, JSONArray>();
        for (int i = 0; i < events.length(); i++)
            try {
                JSONObject eventObj = events.getJSONObject(i);
                String eventType = eventObj.getString("eventType");
                JSONArray eventObjs = result.get(eventType);
                if (eventObjs != null)
                    eventObjs.put(eventObj);
                else {
                    JSONArray addObjs = new JSONArray();
                    addObjs.put(eventObj);
                    result.put(eventType, addObjs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return result;
    }

    public static void loadEvents(Context context, String appKey, String channel, String filePath) {
        AssetEventLoader loader = AssetEventLoader.getInstance(appKey, channel);
        loadEventsInto(context, appKey, channel, filePath, loader.eventsByType);
    }

    /**
     * Each top-level key replaces any group map already stored under it, and keys absent from the
     * file stay as they were. A null from readAssetJson (empty path) leaves the map unchanged. A
     * read or parse failure is logged rather than thrown, and keys stored before the failure
     * remain.
     */
    private static void loadEventsInto(Context context, String appKey, String channel, String filePath, Map<String, Map<String, JSONArray>> eventsByType) {
        try {
            JSONObject jsonObject = readAssetJson(context, appKey, channel, filePath);
            if (jsonObject == null)
                return;
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String eventType = iterator.next();
                eventsByType.put(eventType, groupByEventType(jsonObject.getJSONArray(eventType)));
            }
        } catch (Exception ex) {
            CommonUtil.logThrowable(ex);
        }
    }

    public static void reloadEvents(Context context, String appKey, String channel, String filePath) {
        AssetEventLoader loader = AssetEventLoader.getInstance(appKey, channel);
        Map<String, Map<String, JSONArray>> eventsByType = loader.eventsByType;
        // Clearing first drops keys from an earlier file that the new one lacks. The clear happens
        // even if the load then fails, which leaves the map empty.
        eventsByType.clear();
        loadEventsInto(context, appKey, channel, filePath, eventsByType);
    }

    private static JSONObject readAssetJson(Context context, String appKey, String channel, String filePath) throws IOException, JSONException {
        if (TextUtils.isEmpty(filePath))
            return null;
        InputStream inputStream = context.getAssets().open(filePath);
        String json = FileUtil2.readString(inputStream);
        JSONObject jsonObject = null;
        // The config is looked up with the same key and channel, so its encrypted and debug flags
        // must already be set for this branch to apply.
        if (ConfigHolder.getInstance(appKey, channel).encrypted && !ConfigHolder.getInstance(appKey, channel).debug && isPlainJson(json)) {
            // plain mapping file: write an encrypted copy to the files dir and warn
            String filename = "mcount_" + CommonUtil.getTimestamp() + ".json";
            String encrypted = TextCodec.encodeToString(CipherUtil.encrypt(json.getBytes(), appKey), 0);
            String path = context.getFilesDir().getPath() + "/" + filename;
            FileUtil2.writeString(path, encrypted);
            CommonUtil.logDebugTagged(
                    appKey,
                    channel,
                    String.format(
                            "当前映射文件未加密，发布时请将%s文件内容为进行加密，替换为%s文件内容~",
                            filePath, filename));
        } else
            try {
                // Landing in the catch means the text is not JSON. It is then decoded and
                // decrypted, and the result is parsed below.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                // not plain JSON: treat the content as encoded and encrypted
                byte[] decoded = TextCodec.decode(json, 0);
                json = new String(CipherUtil.decrypt(decoded, appKey));
            }
        // jsonObject is still null here after either the encrypted-copy branch, which re-parses
        // the plain text, or decryption. A decrypted text that is not JSON throws from here to the
        // caller.
        if (jsonObject == null)
            jsonObject = new JSONObject(json);
        return jsonObject;
    }

    private static boolean isPlainJson(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public Map<String, Map<String, JSONArray>> getEventsByType() {
        return this.eventsByType;
    }

}
