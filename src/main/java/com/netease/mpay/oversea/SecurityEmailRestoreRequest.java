/*
 * Sends a device id, email and verify code to the security email restore endpoint, and wraps the
 * reply's user_id, sdk_token, msg and ticket into a TicketResult.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityEmailRestoreRequest extends ApiRequest<TicketResult> {
    private String deviceId;
    private String email;
    private String verifyCode;

    /**
     * The argument order is email, code, device, which differs from the field order, so callers
     * must match it.
     */
    public SecurityEmailRestoreRequest(String email, String verifyCode, String device) {
        super(1, "/api/users/security_email/restore");
        this.deviceId = device;
        this.email = email;
        this.verifyCode = verifyCode;
    }

    @Override
    protected TicketResult parseResponse(Context context, JSONObject jsonObject) throws JSONException {

        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null, and none is required.
        String userId = jsonObject.optString("user_id");
        String sdkToken = jsonObject.optString("sdk_token");
        String msg = jsonObject.optString("msg");
        String ticket = jsonObject.optString("ticket");

        TicketResult pack = new TicketResult(userId, sdkToken, msg, ticket);
        return pack;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("email", email));
        params.add(new NamedValue("verify_code", verifyCode));
        return params;
    }
}
