/*
 * Builds a URL for the passport management page by appending the request and common parameters as
 * a query string to a given address.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class PassportManageRequest extends ApiRequest<BaseModel> {

    private Context context;
    private String channel = null;
    private String deviceId = null;
    private String userId = null;
    private String token = null;

    public PassportManageRequest(Context context, String channel, String deviceId, String userId, String token) {
        super(0, "user_center/passport_manage");
        this.context = context;
        this.deviceId = deviceId;
        this.channel = channel;
        this.userId = userId;
        this.token = token;
    }

    public static String buildPassportUrl(Context context, String channel, String deviceId, String uri, String userId, String token) {
        // Returns null when the context is null or the channel, device id or address is empty;
        // user id and token may be empty.
        if (context == null || TextUtils.isEmpty(channel) || TextUtils. isEmpty(deviceId) || TextUtils.isEmpty(uri)) {
            return null;
        }

        PassportManageRequest request = new PassportManageRequest(context, channel, deviceId, userId, token);
        return request.buildUrl(uri);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        // Parameters are added in this fixed order, including user_id and token even when they are
        // null.
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("package_name", context.getPackageName()));
        params.add(new NamedValue("token", token));
        return params;
    }

    public String buildUrl(String uri) {
        ArrayList<NameValue> commonParams = buildCommonParams(context, channel);
        ArrayList<NameValue> reqParams = buildBaseParams(context);
        // Common channel parameters are appended after the base ones only when both lists exist.
        if (reqParams != null && commonParams != null) {
            reqParams.addAll(commonParams);
        }
        String queryString = NetUtils.buildQueryString(reqParams);

        // An empty query yields null, not the bare address; otherwise the result is the address, a
        // question mark, then the query.
        if (TextUtils.isEmpty(queryString)) {
            return null;
        } else {
            return uri + "?" + queryString;
        }
    }
}
