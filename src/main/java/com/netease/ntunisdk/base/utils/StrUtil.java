/*
 * String and JSON helpers for config handling: cleaning config values, telling Base64 text from
 * JSON text, converting between Maps and JSONObjects in both directions, and building key=value
 * query strings.
 */
package com.netease.ntunisdk.base.utils;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrUtil {
    /**
     * Accepts letters, digits, '+', '/' and line breaks, then at most two '=' and trailing
     * whitespace, e.g. "QUJD" or "QUI=\n".
     */
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}\\s*$");
    private static String sKey = "";

    /** The key that signs config values (UNISDK_SERVER_KEY) */
    public static void setKey(String key) {
        sKey = key == null ? "" : key;
    }

    /** A config value as it is used: trimmed, with full-width colons and quotes made plain */
    public static String validate(String str) {
        if (str == null) {
            return null;
        }
        // The full-width colon (U+FF1A) and curly double quotes (U+201C, U+201D) become ':' and
        // '"', and surrounding whitespace is trimmed last.
        return str.replace('\uff1a', ':').replace('\u201c', '"').replace('\u201d', '"').trim();
    }

    public static boolean isBase64(String str) {
        // Null or empty input, and anything starting with '{' after trimming, counts as not
        // Base64, so JSON object text is rejected before the pattern runs.
        return !TextUtils.isEmpty(str) && !str.trim().startsWith("{") && BASE64.matcher(str).matches();
    }

    public static JSONObject mapToJson(Map<?, ?> map) throws JSONException {
        JSONObject obj = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Keys become strings through String.valueOf, so a null key becomes "null"; nested
            // Maps recurse, and other values such as Lists are put as they are.
            obj.put(String.valueOf(entry.getKey()), value instanceof Map ? mapToJson((Map<?, ?>) value) : value);
        }
        return obj;
    }

    /** A JSON object as a map; nested objects become TreeMaps and arrays lists */
    public static Map<String, Object> jsonToMapSet(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject obj) {
        // The TreeMap orders keys alphabetically at every level; JSONObject.NULL and other leaf
        // values pass through toValue unchanged.
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(obj.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value;
    }

    /** key=value pairs joined with '&', values URL-encoded when encode, keys in order when sort */
    public static String createLinkString(Map<String, String> params, boolean encode, boolean sort) {
        if (params == null) {
            return "";
        }
        List<String> keys = new ArrayList<>(params.keySet());
        if (sort) {
            Collections.sort(keys);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // A null value is sent as empty, e.g. "k="; with encode and sort, {b: "x y", a: "1"}
            // becomes "a=1&b=x+y", and keys themselves are never encoded.
            String value = params.get(key) == null ? "" : params.get(key);
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    // UTF-8 is always there
                }
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }
}
