/*
 * Builds a migrate-code login call. It can also turn its base and user parameters into a query
 * string appended to a given URL.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 使用转移码登录
 */
public class MigrateCodeLoginRequest extends ApiRequest<BaseModel> {
    private Context context;
    private String userId;
    private String deviceId;

    public MigrateCodeLoginRequest(Context context, String userId, String deviceId) {
        super(1, "user_center/migrate_code/login");
        this.context = context;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    /**
     * Returns null when the context is null or any of the strings is empty, so callers must handle
     * a missing URL.
     */
    public static String buildMigrateUrl(Context context, String userId, String deviceId, String migratecodeUrl) {
        if (context == null || TextUtils.isEmpty(userId) ||
                TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(migratecodeUrl)) {
            return null;
        }
        return new MigrateCodeLoginRequest(context, userId, deviceId).appendParams(migratecodeUrl);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        // The request body itself carries only the device id.
        params.add(new NamedValue("device_id", deviceId));
        return params;
    }

    public String appendParams(String url) {
        // User parameters are added after the base ones only when both lists exist; an empty query
        // string yields null rather than a URL ending in a bare question mark.
        ArrayList<NameValue> params = buildUserParams(context, userId);
        ArrayList<NameValue> secretedParams = buildBaseParams(context);
        if (secretedParams != null && params != null) {
            secretedParams.addAll(params);
        }
        String queryString = NetUtils.buildQueryString(secretedParams);
        if (TextUtils.isEmpty(queryString))
            return null;
        return url + "?" + queryString;
    }
}
