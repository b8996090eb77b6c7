/*
 * Requests the user center tab config and turns the response into a PlatformConfig holding one
 * permission for each tab entry that parses. The parameters always include writable and device_id.
 * user_id and token are added only when a login is present and both values are non-empty.
 */
package com.netease.mpay.oversea;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterTabConfigRequest extends ApiRequest<PlatformConfig> {
    String deviceId;
    private LoginUser accountInfo;

    public UserCenterTabConfigRequest(String deviceId, LoginUser accountInfo) {
        super(0, "/api/games/user_center/tab_config");
        this.deviceId = deviceId;
        this.accountInfo = accountInfo;
    }

    @Override
    protected PlatformConfig parseResponse(Context ctx, JSONObject jo) throws JSONException {
        // getJSONObject throws a JSONException when "user_center" is absent. A missing "tab" array
        // leaves the config empty.
        JSONObject userCenterConfig = jo.getJSONObject("user_center");
        JSONArray tabConfig = null;
        if (userCenterConfig != null) {
            tabConfig = userCenterConfig.optJSONArray("tab");
        }
        final PlatformConfig config = new PlatformConfig();
        if (null != tabConfig) {
            final int len = tabConfig.length();
            for (int i = 0; i < len; ++i) {
                // Entries that parse to null are skipped. Each kept entry gets its own key as
                // parentKey, and that key is added as a permission.
                Entrance entry = Entrance.parse("", tabConfig.getJSONObject(i), config.providers);
                if (null != entry) {
                    entry.parentKey = entry.key;
                    config.addPermission(entry.key);
                }
            }
        }
        return config;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context ctx) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        boolean isGuestUser = this.accountInfo == null || (this.accountInfo != null && this.accountInfo.isGuest());
        // Sends "1" only when storage write permission is granted and a non-guest login is
        // present, and a null login counts as a guest. For example, a guest login that has the
        // permission still sends "0".
        params.add(new NamedValue("writable", CommonUtils.hasPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) && this.accountInfo != null && !isGuestUser ? "1" : "0"));
        params.add(new NamedValue("device_id", this.deviceId));
        if (null != this.accountInfo && !TextUtils.isEmpty(this.accountInfo.uid) && !TextUtils.isEmpty(this.accountInfo.token)) {
            params.add(new NamedValue("user_id", this.accountInfo.uid));
            params.add(new NamedValue("token", this.accountInfo.token));
        }
        return params;
    }
}
