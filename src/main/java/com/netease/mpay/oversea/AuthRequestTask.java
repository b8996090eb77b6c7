package com.netease.mpay.oversea;

import android.app.Activity;

import org.json.JSONObject;

public class AuthRequestTask extends BaseRequestTask<AuthResponse> {

    String accountType;
    String clientId;
    int channelId;
    String clientSecret;
    String deviceId;
    String appVersion;
    String sdkVersion;
    String locale;
    int timeout;
    float scale;
    JSONObject extraJson;

    public AuthRequestTask(Activity activity, String gameId, String accountType, LoginUser this_session,
                           int accountTypeCode, String deviceId,
                           String appVersion, String sdkVersion, String locale, int timeout, float scale, JSONObject extraJson,
                           ResultCallback2 callback) {
        super(activity, gameId, null, callback);
        setLoadingView(SessionManager3.getInstance().getSession(activity));
        this.accountType = accountType;
        this.clientId = this_session.clientId;
        this.channelId = accountTypeCode;
        this.clientSecret = this_session.secret;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.locale = locale;
        this.timeout = timeout;
        this.scale = scale;
        this.extraJson = extraJson;
    }

    @Override
    protected AuthResponse requestData(LoginContext context) throws ApiException2 {
        AuthParams params = new AuthParams(accountType, clientId, clientSecret, channelId, deviceId, appVersion, sdkVersion, locale, timeout, scale, extraJson);
        RequestExecutor<AuthResponse> executor = new RequestExecutor<>(activity, appId, context);
        return executor.execute(params);
    }

}
