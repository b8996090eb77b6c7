/*
 * Holds one login record as public fields. A record can be filled from a UserSession or from JSON,
 * and toJson writes it back under the same keys that fromJson reads, so the two round-trip a
 * record. Equality compares every field except lastLoginTimestamp, so two records of the same
 * login made at different times are equal.
 */
package com.netease.mpay.oversea;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ExLoginInfo {

    public String uid;

    public int type;

    public String clientUsername;

    public long lastLoginTimestamp;

    public String account;

    public String roleName;

    public String serverName;

    public ExLoginInfo() {
    }

    /**
     * A JSON error is printed and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("type", type);
            json.put("clientUsername", clientUsername);
            json.put("lastLoginTimestamp", lastLoginTimestamp);
            json.put("account", account);
            json.put("roleName", roleName);
            json.put("serverName", serverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExLoginInfo that = (ExLoginInfo) o;

        return type == that.type && Objects.equals(uid, that.uid) && Objects.equals(clientUsername, that.clientUsername) &&
                Objects.equals(account, that.account) && Objects.equals(roleName, that.roleName) &&
                Objects.equals(serverName, that.serverName);
    }

    @Override
    public String toString() {
        return "ExLoginInfo: " + toJson();
    }

    /**
     * Copies a session, mapping sdkUid to uid, loginType to type and nickName to clientUsername.
     */
    public ExLoginInfo(UserSession account) {
        this.uid = account.sdkUid;
        this.type = account.loginType;
        this.clientUsername = account.nickName;
        this.lastLoginTimestamp = account.timestamp;
        this.account = account.account;
        this.roleName = account.roleName;
        this.serverName = account.serverName;
    }

    /**
     * uid, type and lastLoginTimestamp are required. If one is missing, the error is logged and
     * only the fields read before it are kept. clientUsername falls back to null, and the other
     * optional fields fall back to org.json's empty-string default.
     */
    public static ExLoginInfo fromJson(JSONObject json) {
        ExLoginInfo account = new ExLoginInfo();
        try {
            account.uid = json.getString("uid");
            account.type = json.getInt("type");
            account.clientUsername = json.optString("clientUsername", null);
            account.lastLoginTimestamp = json.getLong("lastLoginTimestamp");
            account.account = json.optString("account");
            account.roleName = json.optString("roleName");
            account.serverName = json.optString("serverName");
        } catch (JSONException e) {
            Logger3.logException(e);
        }
        return account;
    }

}
