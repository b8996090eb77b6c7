/*
 * Asks the kid-protection endpoint whether an age is on record for a user and wraps the answer in
 * a StatusResult. The user, token and device id are always sent; region and scene are sent only
 * when present.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryPayAgeRequest extends ApiRequest<StatusResult> {
    private String userId;
    private String token;
    private String region;
    private String deviceId;
    private LoginScene scene;

    public QueryPayAgeRequest(LoginScene scene, String userId, String token, String region, String deviceId) {
        super(0, "/api/kid_protect/query_pay_age");
        this.userId = userId;
        this.token = token;
        this.region = region;
        this.deviceId = deviceId;
        this.scene = scene;
    }

    @Override
    protected StatusResult parseResponse(Context context, JSONObject response) throws JSONException {
        // A response without has_age is read as 0, which is then passed to StatusResult like any
        // other value.
        return new StatusResult(response.optInt("has_age", 0));
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        // A null or empty region is left out instead of being sent as an empty value.
        if (!TextUtils.isEmpty(region)) {
            params.add(new NamedValue("region", region));
        }
        if (scene != null) {
            params.add(new NamedValue("scene", scene.value));
        }
        return params;
    }
}
