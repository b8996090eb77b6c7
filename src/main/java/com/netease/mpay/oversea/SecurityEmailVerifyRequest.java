/*
 * Sends the security-email verification call with the device id, token, user id, operation type
 * and email, and adds verify_code only when one is given.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全邮箱验证
 */
public class SecurityEmailVerifyRequest extends ApiRequest<ResultInfo2> {
    private String token;
    private String userId;
    private String deviceId;
    private String opType;
    private String email;
    private String verifyCode;

    public SecurityEmailVerifyRequest(int opType,  String email, String verifyCode, String deviceId, String userId, String token) {
        super(1,"/api/users/security_email/verify");
        this.token = token;
        this.userId = userId;
        this.deviceId = deviceId;
        // The int operation type is sent as text, e.g. 2 becomes "2".
        this.opType = String.valueOf(opType);
        this.email = email;
        this.verifyCode = verifyCode;
    }

    @Override
    protected ResultInfo2 parseResult(Context context, JSONObject json) throws JSONException {
        // Missing fields don't throw: optString yields "" and optInt yields 0, so a reply without
        // a code reads as code 0.
        String msg = json.optString("msg");
        int code = json.optInt("code");
        String email = json.optString("security_email");
        String token = json.optString("token");
        return new ResultInfo2(code, msg, token, email);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context ctx) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("token", this.token));
        params.add(new NamedValue("user_id",this.userId));
        params.add(new NamedValue("op_type",this.opType));
        params.add(new NamedValue("email",this.email));
        // A null or empty code is left out, so the same request can be sent without one.
        if(!TextUtils.isEmpty(verifyCode)){
            params.add(new NamedValue("verify_code",this.verifyCode));
        }
        return params;
    }
}
