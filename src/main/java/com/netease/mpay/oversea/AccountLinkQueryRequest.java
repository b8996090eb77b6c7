/*
 * Queries the server for accounts linked to a device, sending the device id, auth code and the
 * alias type's numeric code as parameters. The reply's "accounts" array is reduced to a list of
 * user ids, and any parse problem yields a shorter or empty list instead of an error.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLinkQueryRequest extends ApiRequest<ArrayList<String>> {

    private String deviceId;
    private String authCode;
    private LoginType aliasType;

    public AccountLinkQueryRequest(String device, String authcode, LoginType aliasType) {
        super(1, "/api/users/login/v2/user_link_account/query");
        this.aliasType = aliasType;
        this.deviceId = device;
        this.authCode = authcode;
    }

    @Override
    protected ArrayList<String> parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        ArrayList<String> userIds = new ArrayList<String>();
        try {
            // If "accounts" is absent, optJSONArray gives null and length() throws, which the
            // outer catch swallows, so the caller gets an empty list.
            JSONArray accountsArray = jsonObject.optJSONArray("accounts");
            int length = accountsArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    // An element that is not an object throws here and is skipped. An element with
                    // an empty or missing user_id is dropped. Duplicate ids are kept.
                    JSONObject jsonObj = accountsArray.getJSONObject(i);
                    String userId = jsonObj.optString("user_id");
                    if (!TextUtils.isEmpty(userId))
                        userIds.add(userId);
                } catch (Exception e) {
                    // skip this element
                }
            }
        } catch (Exception e) {
            // no accounts list in the response
        }

        return userIds;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> nameValues = new ArrayList<NameValue>();
        nameValues.add(new NamedValue("device_id", deviceId));
        nameValues.add(new NamedValue("auth_code", authCode));
        // aliasType must be non-null, or building the parameters throws a NullPointerException.
        nameValues.add(new NamedValue("alias_type", String.valueOf(aliasType.getCode())));

        return nameValues;
    }
}
