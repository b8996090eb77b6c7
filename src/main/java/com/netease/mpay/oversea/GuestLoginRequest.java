package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends ApiRequest<AccountInfo3> {
    protected String clientKey;

    public GuestLoginRequest(String clientKey) {
        super(1, "/api/users/login/v2/channel_guest");
        this.clientKey = clientKey;
    }

    @Override
    protected AccountInfo3 parseResult(Context context, JSONObject data) throws JSONException {
        return LoginQuest.parseLoginResult(data);
    }

    @Override
    protected ArrayList<Param> buildParams(Context context) {
        LocalAccount localAccount = LocalAccount.getInstance(context);
        ArrayList<Param> params = new ArrayList();
        params.add(new StringParam("device_id", clientKey));
        params.add(new StringParam("account", localAccount.uid));
        params.add(new StringParam("session_id", localAccount.session));
        params.add(new StringParam("channel_type", "pn"));

        String udid = SdkContext.getInstance().getUdid();
        params.add(new StringParam("udid", udid));
        params.add(new StringParam("sdk_version", localAccount.sdkVersion));
        return params;
    }
}
