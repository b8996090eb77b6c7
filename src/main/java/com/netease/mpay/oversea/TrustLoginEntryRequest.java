/*
 * Request to the trust login entry point that sends the device id, user id and token as parameters
 * and expects TokenData back.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

public class TrustLoginEntryRequest extends ApiRequest<TokenData>{

    private String deviceId;
    private String userId;
    private String token;

    public TrustLoginEntryRequest(String deviceId,String userId,String token) {
        super(1, "/api/users/login_manage/trust_login_entry_point");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        // Values are sent as given, in the order device_id, user_id, token.
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        return params;
    }

}
