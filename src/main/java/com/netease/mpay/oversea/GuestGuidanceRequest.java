/*
 * Asks the server's guest_guidance migration endpoint whether guidance is needed for a device and
 * account, and wraps the JSON "needed" flag in a BooleanSettings.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuestGuidanceRequest extends ApiRequest<BooleanSettings> {

    String account;

    String deviceId;

    public GuestGuidanceRequest(String deviceId,String account) {
        super(0, "/api/users/migrate/client/guest_guidance");
        this.deviceId = deviceId;
        this.account = account;
    }

    @Override
    protected BooleanSettings parseResult(Context context, JSONObject json) {
        // If the "needed" key is absent, this reads as false, so no guidance is shown.
        boolean needed = ApiRequest.getBoolean(json, "needed", false);
        return new BooleanSettings(needed);
    }

    @Override
    protected ArrayList<NameValue> getParams(Context context) {
        // Sends device_id first and account second. The values are passed as given, even when
        // null.
        ArrayList<NameValue> requestArgs = new ArrayList<NameValue>();
        NamedValue device = new NamedValue("device_id", deviceId);
        requestArgs.add(device);
        NamedValue userName = new NamedValue("account", account);
        requestArgs.add(userName);
        return requestArgs;
    }
}
