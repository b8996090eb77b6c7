/*
 * Sends an age-detail key with the user's id and token to the kid-protect update endpoint, and
 * returns the user's minor status from the reply. Missing reply fields fall back to the request's
 * own values and to status 300.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAgeDetailRequest extends ApiRequest<MinorStatusInfo> {
    private String userId;
    private String token;
    private String ageDetailKey;
    private String isoCode;
    private String deviceId;
    private LoginScene scene;

    public UpdateAgeDetailRequest(LoginScene scene, String userId, String token, String ageDetailKey, String isoCode, String deviceId) {
        super(1, "/api/kid_protect/update_age_detail");
        this.userId = userId;
        this.token = token;
        this.ageDetailKey = ageDetailKey;
        this.isoCode = isoCode;
        this.deviceId = deviceId;
        this.scene = scene;
    }

    @Override
    protected MinorStatusInfo parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        JSONObject detail = jsonObject.optJSONObject("user");
        if (detail != null) {
            String userId = detail.optString("id");
            // A missing minor_status becomes 300, and a missing iso_code falls back to the code
            // that was sent. A missing id becomes "".
            int status = detail.optInt("minor_status", 300);
            String isoCode = detail.optString("iso_code", this.isoCode);
            return new MinorStatusInfo(userId, status, isoCode);
        }
        // Without a "user" object, the result reuses the request's user id and iso code with
        // status 300.
        return new MinorStatusInfo(userId, 300, isoCode);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        // iso_code is sent only when non-empty, and scene only when non-null. The other fields are
        // always sent.
        if (!TextUtils.isEmpty(isoCode)) {
            params.add(new NamedValue("iso_code", isoCode));
        }
        params.add(new NamedValue("age_detail_key", ageDetailKey));
        if (scene != null) {
            params.add(new NamedValue("scene", scene.value));
        }

        return params;
    }
}
