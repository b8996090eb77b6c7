/*
 * Sends device, token, user, operation type and email to the passport verify endpoint, adding a
 * verification code only when one is given. It reads code, msg, security_email and token from the
 * reply into a ResultInfo2.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NtPassportVerifyRequest extends ApiRequest<ResultInfo2> {
    private String deviceId;
    private String opType;
    private String userId;
    private String token;
    private String verifyCode;
    private String email;

    public NtPassportVerifyRequest(int opType, String email, String verifyCode, String deviceId, String userId, String token) {
        super(1, "/api/users/login/v2/nt_passport/verify");
        this.deviceId = deviceId;
        // The numeric operation type is sent as its decimal string; for example, 3 becomes "3".
        this.opType = String.valueOf(opType);
        this.userId = userId;
        this.token = token;
        this.email = email;
        this.verifyCode = verifyCode;
    }

    @Override
    protected ResultInfo2 parseResponse(Context context, JSONObject response) throws JSONException {
        // optString and optInt give "" and 0 for absent keys, so a reply missing fields still
        // parses without a JSONException.
        String msg = response.optString("msg");
        int code = response.optInt("code");

        String email = response.optString("security_email");
        String token = response.optString("token");
        return new ResultInfo2(code, msg, token, email);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("token", token));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("op_type", opType));
        params.add(new NamedValue("email", email));
        // An empty or null code is left out of the request entirely rather than sent blank.
        if (!TextUtils.isEmpty(verifyCode)) {
            params.add(new NamedValue("verify_code", verifyCode));
        }

        return params;
    }
}
