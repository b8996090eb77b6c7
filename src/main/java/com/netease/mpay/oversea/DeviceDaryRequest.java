/*
 * Queries the server for a device identified by the bundle's sessionId, without authentication,
 * and turns the reply into a ResultInfo. The guest account goes into message and the last login
 * type into code. The encrypted account list is decrypted with the bundle's payload, parsed into
 * login data and placed in payload.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDaryRequest extends ApiRequest<ResultInfo> {
    private SerializedBundle deviceConfig;

    public DeviceDaryRequest(SerializedBundle deviceConfig) {
        super(1, "/api/devices/dary");
        this.deviceConfig = deviceConfig;
    }

    @Override
    protected boolean isAuthRequired() {
        return false;
    }

    @Override
    protected ResultInfo parseResponse(Context context, JSONObject json) throws JSONException {
        if (isAuthRequired()) {
            json = new JSONObject();
        }
        ResultInfo result = new ResultInfo();
        // Every field below is read from the nested data object, not from the top level of the
        // reply.
        json = ApiRequest.getJsonObject(json, "data");
        result.message = getString(json, "guest_account");
        result.code = getInt(json, "last_login_type", -1);

        // With no last_login_type (the default is -1) but a non-empty guest_account, the guest
        // login code is used instead. For example, guest present and type absent gives GUEST's
        // code.
        if(result.code == -1
                && !TextUtils.isEmpty(result.message)) {
            result.code = LoginType.GUEST.getCode();
        }
        // The hex text of account_list becomes bytes and is decrypted together with the bundle
        // payload; a null result skips the login data entirely.
        byte[] decrypted = CipherUtils.decrypt(CryptoUtils.hexToBytes(getString(json, "account_list")), deviceConfig.payload);
        if(decrypted != null) {
            try {
                ExLoginData loginData = ExLoginData.of(ExLoginDataUtil.parseLoginList(new JSONArray(new String(decrypted))));
                result.payload = loginData;
            } catch(Exception ex) {
                Logger3.logException(ex);
            }
        }
        return result;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("device_id", deviceConfig.sessionId));
        return params;
    }
}
