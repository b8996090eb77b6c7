/*
 * Builds an auth request from the stored fields and runs it through RequestExecutor, returning the
 * parsed AuthResponse. The first constructor takes the client id and secret from a LoginUser
 * session. The second constructor delegates to the first for a payment order. It packs the order
 * fields into extraJson, then replaces the id and secret with the user's uid and token.
 */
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
        // Sets the loading view from the session that SessionManager3 holds for this activity.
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

    /** An order for the payment wall: its fields go to the server with the user's credentials. */
    public AuthRequestTask(Activity activity, String gameId, String deviceId, LoginUser user, String orderId,
                           String productName, float amount, String currency, String extra, String notifyUrl,
                           String roleId, String serverId, ResultCallback2 callback) {
        // Passes an empty account type and empty version and locale strings, a timeout of 0 and a
        // scale of 1. The channel is the user's login type code.
        this(activity, gameId, "", user, user.loginType.getCode(), deviceId, "", "", "", 0, 1, order(orderId,
                productName, amount, currency, extra, notifyUrl, roleId, serverId), callback);
        // Overwrites the id and secret that the delegated constructor copied from the user's
        // clientId and secret fields.
        this.clientId = user.uid;
        this.clientSecret = user.token;
    }

    private static JSONObject order(String orderId, String productName, float amount, String currency, String extra,
                                    String notifyUrl, String roleId, String serverId) {
        JSONObject order = new JSONObject();
        try {
            // A null field leaves its key out of the order, because JSONObject.put with a null
            // value removes that name.
            order.put("order_id", orderId).put("product_name", productName).put("amount", amount)
                    .put("currency", currency).put("extra", extra).put("notify_url", notifyUrl)
                    .put("role_id", roleId).put("server_id", serverId);
        } catch (Exception e) {
            // the keys are fixed names
        }
        // If put throws partway, the keys added so far are kept and the partial object is
        // returned.
        return order;
    }

    @Override
    protected AuthResponse requestData(LoginContext context) throws ApiException2 {
        AuthParams params = new AuthParams(accountType, clientId, clientSecret, channelId, deviceId, appVersion, sdkVersion, locale, timeout, scale, extraJson);
        RequestExecutor<AuthResponse> executor = new RequestExecutor<>(activity, appId, context);
        return executor.execute(params);
    }

}
