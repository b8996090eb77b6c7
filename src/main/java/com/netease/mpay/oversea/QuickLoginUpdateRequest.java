/*
 * Sends a user's quick-login setting for a device to the server and returns the server's message
 * as TokenData.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuickLoginUpdateRequest extends ApiRequest<TokenData> {
    /**
     * These fields are package-private and are read only when buildParams runs, so any change made
     * before then is what gets sent.
     */
    String deviceId;
    String userId;
    String token;
    boolean quickLoginEnabled;

    public QuickLoginUpdateRequest(String deviceId, String userId, String token, boolean quickLoginEnabled) {
        super(1, "/api/games/user/quick_login_update");

        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.quickLoginEnabled = quickLoginEnabled;
    }

    @Override
    protected TokenData parseResponse(Context context, JSONObject response) {
        // Only the "msg" field of the response is kept.
        String msg = ApiRequest.optString(response, "msg");
        return new TokenData(msg);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        // The flag is sent as a string: true becomes "1" and false becomes "0".
        params.add(new NamedValue("quick_login_enable", quickLoginEnabled? "1": "0"));
        return params;
    }
}
