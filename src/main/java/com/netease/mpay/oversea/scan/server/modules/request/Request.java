/*
 * Base class for one server call. A subclass supplies the URL, headers, query pairs and body
 * pairs, and turns the JSON reply into a typed Response. parseResp first passes the raw reply to
 * filterApiError, which may throw an ApiCallException or return replacement body text. The body
 * must be a JSON object, and any cast or syntax failure becomes FetchUrlException code 10004. The
 * static helpers wrap org.json getters, which throw on a missing key, and opt getters, which fall
 * back to fixed defaults.
 */
package com.netease.mpay.oversea.scan.server.modules.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.server.net.FetchUrl;
import com.netease.mpay.oversea.scan.server.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

abstract public class Request<Response> {
    protected String apiSuffix;
    protected int method;

    public Request(int method, String apiSuffix) {
        this.method = method;
        this.apiSuffix = apiSuffix;
    }
    public int getMethod() {
        return this.method;
    }
    abstract public String getURL();
    abstract public HashMap<String, String> createHeaders(Context context);

    abstract public ArrayList<NameValuePair> createQueryDatas(Context context, String gameId);

    /**
     * Public entry used by ServerApi for the body pairs; it returns the list from getDatas
     * unchanged.
     */
    public ArrayList<NameValuePair> createDatas(Context context) {
        ArrayList<NameValuePair> datas = getDatas(context);
        return datas;
    }

    /**
     * Invoked by subclass to get the POST datas.
     * @param context the context in which the Api is called.
     */
    abstract protected ArrayList<NameValuePair> getDatas(Context context);

    public Response parseResp(Activity activity, FetchUrl.FetchUrlResponse httpResponse) throws ApiCallException, FetchUrl.FetchUrlException{
        new ApiError();

        Response ret = null;
        try {
            JSONObject dataJson = null;
            String content = null;

            // A non-empty string returned here replaces the body; null or empty falls back to the
            // raw bytes, decoded with the platform default charset.
            content = filterApiError(activity, httpResponse);
            if(TextUtils.isEmpty(content)) {
                content = new String(httpResponse.content);
            }

            // The cast makes a top-level JSON array or plain value fail with ClassCastException,
            // which is mapped to the same code as a syntax error.
            dataJson = (JSONObject) new JSONTokener(content).nextValue();
            ret = parseContent(activity, dataJson);
        } catch (ClassCastException e) {
            throw new FetchUrl.FetchUrlException(10004, null);
        } catch (JSONException e) {
            throw new FetchUrl.FetchUrlException(10004, null);
        }
        return ret;
    }

    /**
     * The default throws unconditionally, so parseResp reaches parsing only in subclasses that
     * override this method or the two-argument overload.
     */
    protected void filterApiError(FetchUrl.FetchUrlResponse httpResponse) throws ApiCallException {
        throw new ApiCallException(new ApiError());
    }

    public String filterApiError(Activity activity, FetchUrl.FetchUrlResponse httpResponse) throws ApiCallException{
        filterApiError(httpResponse);
        return null;
    }

    /**
     * Invoked by subclasses to parse the dataJson about to return the Response.
     * @param context the context in which the Api is called.
     */
    protected Response parseContent(Context context, JSONObject dataJson) throws JSONException {
        // Default yields null; a JSONException thrown by an override becomes FetchUrlException
        // 10004 in parseResp.
        return null;
    }

    protected static JSONObject getJSONObject(JSONObject dataJson, String key) throws JSONException {
        return dataJson.getJSONObject(key);
    }
    protected static JSONObject optJSONObject(JSONObject dataJson, String key) {
        return dataJson.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray dataJsonArray, int index) throws JSONException {
        return dataJsonArray.getJSONObject(index);
    }

    protected static JSONArray getJSONArray(JSONObject dataJson, String key) throws JSONException {
        return dataJson.getJSONArray(key);
    }
    protected static JSONArray optJSONArray(JSONObject dataJson, String key) {
        return dataJson.optJSONArray(key);
    }

    protected static String getString(JSONObject dataJson, String key) throws JSONException {
        return dataJson.getString(key);
    }

    public static String getString(JSONArray jsonArr, int index) throws JSONException {
        return jsonArr.getString(index);
    }

    protected static String optString(JSONObject dataJson, String key) {
        // Passing null as the fallback makes a missing key return null rather than an empty
        // string.
        return dataJson.optString(key, null);
    }

    protected static String optString(JSONObject dataJson, String key, String defaultValue) {
        return dataJson.optString(key, defaultValue);
    }


    protected static int getInt(JSONObject dataJson, String key) throws JSONException {
        return dataJson.getInt(key);
    }

    protected static int optInt(JSONObject dataJson, String key) {
        // Missing or non-numeric values give -1.
        return dataJson.optInt(key, -1);
    }
    protected static int optInt(JSONObject dataJson, String key, int defaultValue) {
        return dataJson.optInt(key, defaultValue);
    }

    protected static long getLong(JSONObject dataJson, String key) throws JSONException {
        return dataJson.getLong(key);
    }

    protected static long optLong(JSONObject dataJson, String key) {
        // Missing or non-numeric values give -1L.
        return dataJson.optLong(key, -1);
    }
    protected static long optLong(JSONObject dataJson, String key, long defaultValue) {
        return dataJson.optLong(key, defaultValue);
    }

    protected static boolean getBoolean(JSONObject dataJson, String key) throws JSONException {
        return dataJson.getBoolean(key);
    }



    protected static boolean optBoolean(JSONObject dataJson, String key) {
        // Missing or non-boolean values give false.
        return dataJson.optBoolean(key, false);
    }
    protected static boolean optBoolean(JSONObject dataJson, String key, boolean defaultValue) {
        return dataJson.optBoolean(key, defaultValue);
    }


    protected String getLocale()
    {
        // Builds a lowercase language-country tag: en_US gives "en-us", while a locale with no
        // country, such as plain "en", falls back to "zh-cn".
        Locale locale = Locale.getDefault();
        if (locale == null)
        {
            return "zh-cn";
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language != null && country != null)
        {
            language = language.trim().toLowerCase();
            country = country.trim().toLowerCase();
            // Either part being empty resets both, so a half tag such as "en-" is never returned.
            if ((language.equals("")) || (country.equals("")))
            {
                language = "zh";
                country = "cn";
            }
        }
        else
        {
            language = "zh";
            country = "cn";
        }
        return language + "-" + country;
    }

}
