/*
 * Describes the request to the users email-info endpoint, sending the device id, user id, token
 * and email given at construction; no result is parsed from the reply.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmailInfoRequest extends ApiRequest<Void> {
    private String deviceId;
    private String userId;
    private String token;
    private String email;
    public EmailInfoRequest(String deviceId,String userId, String token, String email){
        super(1,"/api/users/info/email");
        this.deviceId=deviceId;
        this.userId=userId;
        this.token=token;
        this.email=email;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        params.add(new NamedValue("email", email));

        return params;
    }
    @Override
    protected Void parseResult(Context context, JSONObject result) {
        return null;
    }



}
