package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/** Exchanges an e-mail's verification code: a registration's account is made with its password, a reset gets the ticket that lets the player set a new password. */
public class ExchangeTask extends BaseRequestTask<TokenData> {
    private final String email, code;
    private final LoginScene scene;
    private String userId, token, password;

    public ExchangeTask(Activity activity, String email, String code, LoginScene scene, ResultCallback2<TokenData> callback) {
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
        this.email = email;
        this.code = code;
        this.scene = scene;
    }

    /** The logged-in user whose e-mail this is, when there is one. */
    public ExchangeTask withCredentials(String userId, String token) {
        this.userId = userId;
        this.token = token;
        return this;
    }

    /** A password reset: the code alone proves the e-mail. */
    public ExchangeTask useDefaultMode() {
        return this;
    }

    /** A registration: the code goes with the password the player chose on the register page (its secret). */
    public ExchangeTask withTicket(String password) {
        this.password = password;
        return this;
    }

    @Override
    protected TokenData requestData(LoginContext ctx) throws ApiException2 {
        return new RequestExecutor<TokenData>(activity, appId, ctx).execute(new CodeRequest(ctx.fetchDevice().sessionId));
    }

    private class CodeRequest extends ApiRequest<TokenData> {
        private final String deviceId;

        CodeRequest(String deviceId) {
            super(1, "/api/users/login/v2/email/verify_code");
            this.deviceId = deviceId;
        }

        @Override
        protected ArrayList<NameValue> buildParams(Context context) {
            ArrayList<NameValue> params = new ArrayList<NameValue>();
            params.add(new NamedValue("device_id", deviceId));
            params.add(new NamedValue("email", email));
            params.add(new NamedValue("code", code));
            if (scene != null) {
                params.add(new NamedValue("scene", scene.value));
            }
            if (!TextUtils.isEmpty(password)) {
                params.add(new NamedValue("password", password));
            }
            if (!TextUtils.isEmpty(userId)) {
                params.add(new NamedValue("user_id", userId));
                params.add(new NamedValue("token", token));
            }
            return params;
        }

        @Override
        protected TokenData parseResponse(Context context, JSONObject response) {
            return new TokenData(response.optString("ticket"));
        }
    }
}
