package com.netease.mpay.oversea;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of the mpay account server: its method (0 GET, 1 POST), its path under the server's address, its
 * parameters and how its answer is read. The requests name their two hooks in two ways each (buildParams or
 * getParams, parseResponse or parseResult): the first name defaults to the second, a request overrides one; a request
 * that overrides neither sends no parameters of its own and reads nothing. The JSON
 * helpers: get* throw when the key is missing (unless a default is given), opt and read forms answer null instead.
 */
public abstract class ApiRequest<T> {
    public static final int GET = 0;
    public static final int POST = 1;

    public final int method;
    public final String path;

    public ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    protected ArrayList<NameValue> buildParams(Context context) {
        return getParams(context);
    }

    protected ArrayList<NameValue> getParams(Context context) {
        return new ArrayList<NameValue>();
    }

    protected T parseResponse(Context context, JSONObject response) throws JSONException {
        return parseResult(context, response);
    }

    protected T parseResult(Context context, JSONObject response) throws JSONException {
        return null;
    }

    /** sent with the request's own parameters */
    protected ArrayList<NameValue> buildExtraParams(Context context) {
        return new ArrayList<NameValue>();
    }

    /** whether the signed-in user's session goes with the request */
    protected boolean isAuthRequired() {
        return true;
    }

    public String getUrl() {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String host = SdkContext.getSettings().host;
        return host + (path.startsWith("/") ? "" : "/") + path;
    }

    /** the game and device every request names */
    protected ArrayList<NameValue> buildBaseParams(Context context) {
        SdkContext sdk = SdkContext.getInstance();
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("game_id", sdk.getGameId()));
        params.add(new NamedValue("udid", sdk.getUdid()));
        params.add(new NamedValue("package_name", context.getPackageName()));
        params.add(new NamedValue("os_version", Build.VERSION.RELEASE));
        params.add(new NamedValue("device_model", Build.MODEL));
        params.add(new NamedValue("lang", sdk.getLanguage().name().toLowerCase()));
        return params;
    }

    protected ArrayList<NameValue> buildCommonParams(Context context, String channel) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("app_channel", TextUtils.isEmpty(channel) ? SdkContext.getInstance().getAppChannel() : channel));
        params.add(new NamedValue("jf_game_id", SdkContext.getInstance().getJfGameId()));
        return params;
    }

    protected ArrayList<NameValue> buildUserParams(Context context, String userId) {
        ArrayList<NameValue> params = buildCommonParams(context, null);
        if (!TextUtils.isEmpty(userId)) {
            params.add(new NamedValue("user_id", userId));
        }
        return params;
    }

    public static String getString(JSONObject o, String key) throws JSONException {
        return o.getString(key);
    }

    public static String getString(JSONObject o, String key, String def) {
        return o == null || o.isNull(key) ? def : o.optString(key, def);
    }

    public static String getOptString(JSONObject o, String key) {
        return getString(o, key, null);
    }

    public static String getOptionalString(JSONObject o, String key) {
        return getString(o, key, null);
    }

    public static String optString(JSONObject o, String key) {
        return getString(o, key, "");
    }

    public static String readString(JSONObject o, String key) {
        return getString(o, key, null);
    }

    public static String getStringValue(JSONObject o, String key) {
        return getString(o, key, "");
    }

    /** a value kept as JSON text (an object or array) */
    public static String getJsonString(JSONObject o, String key) throws JSONException {
        return o.get(key).toString();
    }

    public static String optJsonString(JSONObject o, String key) {
        Object value = o == null ? null : o.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public static int getInt(JSONObject o, String key, int def) {
        return o == null ? def : o.optInt(key, def);
    }

    public static boolean getBoolean(JSONObject o, String key) throws JSONException {
        return o.getBoolean(key);
    }

    public static boolean getBoolean(JSONObject o, String key, boolean def) {
        return o == null ? def : o.optBoolean(key, def);
    }

    public static boolean getOptBoolean(JSONObject o, String key) {
        return getBoolean(o, key, false);
    }

    public static boolean readBoolean(JSONObject o, String key) {
        return getBoolean(o, key, false);
    }

    public static JSONObject getObject(JSONObject o, String key) throws JSONException {
        return o.getJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject o, String key) throws JSONException {
        return o.getJSONObject(key);
    }

    public static JSONObject getOptObject(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }

    public static JSONObject readObject(JSONObject o, String key) {
        return getOptObject(o, key);
    }

    public static JSONObject readOptionalObject(JSONObject o, String key) {
        return getOptObject(o, key);
    }

    public static JSONArray getArray(JSONObject o, String key) throws JSONException {
        return o.getJSONArray(key);
    }

    public static JSONArray readArray(JSONObject o, String key) {
        return o == null ? null : o.optJSONArray(key);
    }
}
