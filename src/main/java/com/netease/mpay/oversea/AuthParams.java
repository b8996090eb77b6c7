/*
 * A POST to the payment auth path whose parameters are all fixed at construction. buildParams
 * turns each field into a named value, with numbers sent as decimal text. parseResponse wraps the
 * answer's token field in an AuthResponse.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Asks the server for a payment-wall token: the user's credentials, the device and app, and the order. */
public class AuthParams extends ApiRequest<AuthResponse> {
    private final String accountType, clientId, clientSecret, deviceId, appVersion, sdkVersion, locale;
    private final int channelId, timeout;
    private final float scale;
    private final JSONObject extraJson;

    public AuthParams(String accountType, String clientId, String clientSecret, int channelId, String deviceId,
                      String appVersion, String sdkVersion, String locale, int timeout, float scale, JSONObject extraJson) {
        super(1, "/api/users/pay/auth");
        this.accountType = accountType;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.locale = locale;
        this.timeout = timeout;
        this.scale = scale;
        this.extraJson = extraJson;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("account_type", accountType));
        // The server's names differ from the field names: the client id is sent as user_id, the
        // client secret as token, and the channel id as login_type.
        params.add(new NamedValue("user_id", clientId));
        params.add(new NamedValue("token", clientSecret));
        params.add(new NamedValue("login_type", String.valueOf(channelId)));
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("app_version", appVersion));
        params.add(new NamedValue("sdk_version", sdkVersion));
        params.add(new NamedValue("locale", locale));
        params.add(new NamedValue("timeout", String.valueOf(timeout)));
        // String.valueOf on a float keeps a decimal point, so a scale of 2 is sent as 2.0.
        params.add(new NamedValue("scale", String.valueOf(scale)));
        // With no order object an empty JSON object is sent, so the order parameter is still
        // present.
        params.add(new NamedValue("order", extraJson == null ? "{}" : extraJson.toString()));
        return params;
    }

    @Override
    protected AuthResponse parseResponse(Context context, JSONObject response) throws JSONException {
        // getString throws JSONException when the answer has no token, so such a reply fails
        // rather than giving an AuthResponse without a token.
        return new AuthResponse(response.getString("token"));
    }
}
