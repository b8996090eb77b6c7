/*
 * Sends a device id and a ticket to the account migration endpoint. The reply is parsed as a login
 * result and tagged with the region from the login parameters, which are used only for that and
 * are not sent.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrateAccountRequest extends ApiRequest<AccountInfo3> {
    protected String deviceId;
    protected String ticket;
    protected LoginRequestParams userInfo;

    public MigrateAccountRequest(String deviceId, String ticket, LoginRequestParams userInfo) {
        super(1, "/api/users/login/v2/pn/migrate_account");
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.userInfo = userInfo;
    }

    @Override
    protected AccountInfo3 parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        // parseLoginResult must return non-null and userInfo must be non-null, or setting the
        // region throws.
        AccountInfo3 result = LoginQuest.parseLoginResult(jsonObject);
        result.setRegion(userInfo.region);

        return result;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("ticket", ticket));
        return params;
    }
}
