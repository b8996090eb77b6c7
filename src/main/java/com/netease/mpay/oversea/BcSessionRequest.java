/*
 * Sends the server a device's earlier accounts and reads back the users it answers with. The
 * caller gives the device id and the user and token pairs. buildParams packs the valid pairs into
 * one JSON array string, and parseResponse wraps the response's users array in a LoginResult2.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Moves the accounts an earlier publisher's app kept (user and token pairs) into this game's users. */
public class BcSessionRequest extends ApiRequest<LoginResult2> {
    private final String deviceId;
    private final List<CredentialPair> items;

    public BcSessionRequest(String deviceId, List<CredentialPair> items) {
        super(1, "/api/users/login/v2/bc_session");
        this.deviceId = deviceId;
        this.items = items;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        JSONArray accounts = new JSONArray();
        // A pair is left out when it fails isValid or when its put throws, so an empty or
        // all-invalid list still sends accounts as "[]".
        for (CredentialPair pair : items) {
            if (pair.isValid()) {
                JSONObject account = new JSONObject();
                try {
                    account.put("user_id", pair.first).put("token", pair.second);
                } catch (JSONException e) {
                    continue;
                }
                accounts.put(account);
            }
        }
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceId));
        // Sent as text, e.g. [{"user_id":"u1","token":"t1"}] for one valid pair.
        params.add(new NamedValue("accounts", accounts.toString()));
        return params;
    }

    @Override
    protected LoginResult2 parseResponse(Context context, JSONObject response) {
        return new LoginResult2(response.optJSONArray("users"));
    }
}
