/*
 * Uploads one role for a user to "/api/users/roles" and returns the server's role fields as a map.
 * buildParams sends device id, user id, token and role id, and adds role_info only when it is set.
 * parseResponse parses the "role" value as a JSON object and copies each key and its string value
 * into the RoleUploadResult.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 提交游戏角色信息。
 */
public class UserRolesRequest extends ApiRequest<RoleUploadResult> {

    String deviceId;
    String userId;
    String token;
    String roleId;
    String roleInfo;

    public UserRolesRequest(String deviceId, String userId, String token, String roleId, String roleInfo) {
        super(1, "/api/users/roles");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.roleId = roleId;
        this.roleInfo = roleInfo;
    }

    @Override
    protected RoleUploadResult parseResponse(Context context, JSONObject response) throws JSONException {
        HashMap<String, String> nameMaps
                = new HashMap<>();
        // The "role" field holds JSON text that needs a second parse; a value that is not an
        // object fails the cast.
        JSONObject roleJson = (JSONObject) new JSONTokener(ApiRequest.getJsonString(response, "role")).nextValue();
        Iterator<String> keys = roleJson.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            nameMaps.put(key, ApiRequest.optJsonString(roleJson, key));
        }
        return new RoleUploadResult(nameMaps);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        params.add(new NamedValue("role_id", roleId));
        // A null roleInfo is left out of the request rather than sent empty.
        if (roleInfo != null) {
            params.add(new NamedValue("role_info", roleInfo));
        }
        return params;
    }
}
