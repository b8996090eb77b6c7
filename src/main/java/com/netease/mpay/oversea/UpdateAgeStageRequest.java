/*
 * Request to the update_age_stage endpoint. It sends a user's age key and region, then parses the
 * user object of the reply into a MinorStatusInfo.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAgeStageRequest extends ApiRequest<MinorStatusInfo> {
    private String userId;
    private String token;
    private String isoCode;
    private String ageKey;
    private String deviceId;
    private LoginScene scene;

    public UpdateAgeStageRequest(LoginScene scene, String userId, String token, String ageKey, String isoCode, String deviceId) {
        super(1, "/api/kid_protect/update_age_stage");

        this.userId = userId;
        this.token = token;
        this.ageKey = ageKey;
        this.isoCode = isoCode;

        this.deviceId = deviceId;
        this.scene = scene;
    }

    @Override
    protected MinorStatusInfo parseResponse(Context context, JSONObject response) throws JSONException {
        // Without a user object, the result keeps the request's own user id and iso code with
        // minor status 300. Inside the object, a missing minor_status also gives 300, and a
        // missing iso_code falls back to the request's value.
        JSONObject user = response.optJSONObject("user");
        if (user != null) {
            String userId = user.optString("id");
            int minorStatus = user.optInt("minor_status", 300);
            String isoCode = user.optString("iso_code", this.isoCode);
            return new MinorStatusInfo(userId, minorStatus, isoCode);
        } else {
            return new MinorStatusInfo(this.userId, 300, this.isoCode);
        }
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        // device_id, user_id, token and age_key are always sent. iso_code is left out when empty,
        // and scene is left out when null.
        if (!TextUtils.isEmpty(isoCode)) {
            params.add(new NamedValue("iso_code", isoCode));
        }
        params.add(new NamedValue("age_key", ageKey));
        if (scene != null) {
            params.add(new NamedValue("scene", scene.value));
        }
        return params;
    }
}
