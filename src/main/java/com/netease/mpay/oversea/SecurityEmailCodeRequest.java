/*
 * Requests that a security email code be sent, identifying the device and operation type, plus the
 * signed-in user and target address when given. It returns the server's msg text wrapped in
 * TokenData.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityEmailCodeRequest extends ApiRequest<TokenData> {

    private String opType;
    private String deviceId;
    private String email;
    private String userId;
    private String token;

    public SecurityEmailCodeRequest(int opType, String email, String deviceId, String userId, String token) {
        super(1, "/api/users/security_email/send_code");
        this.deviceId = deviceId;
        // The operation type is kept as decimal text, so 2 is sent as "2".
        this.opType = String.valueOf(opType);
        this.userId = userId;
        this.token = token;
        this.email = email;
    }

    @Override
    protected TokenData parseResponse(Context context, JSONObject resp) throws JSONException {
        // optString gives an empty string when msg is absent, so parsing does not fail on a
        // missing field.
        String tokenData = resp.optString("msg");
        TokenData tokenData2 = new TokenData(tokenData);
        return tokenData2;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        // user_id is sent only together with a non-empty token, and email only when it is
        // non-empty.
        if (!TextUtils.isEmpty(token)) {
            params.add(new NamedValue("token", token));
            params.add(new NamedValue("user_id", userId));
        }
        params.add(new NamedValue("op_type", opType));
        if (!TextUtils.isEmpty(email)) {
            params.add(new NamedValue("email", email));
        }
        return params;
    }
}
