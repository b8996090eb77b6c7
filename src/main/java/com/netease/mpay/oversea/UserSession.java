/*
 * Holds one remembered account and converts it. fromLoginResult and fromRecord build it from a
 * login or an ex-login record, and update refreshes it after each login. toLoginResult turns it
 * back into a LoginUser, while toJsonString and fromJson carry it through the store's text form
 * with snake_case keys.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

// One account remembered on the device for quick login, kept as JSON in the history store.
public class UserSession {
    public String uid;
    public String sdkUid;
    public String sdkToken;
    public String account;
    public String nickName;
    public String roleName;
    public String serverName;
    /**
     * Starts as the UNKNOWN type's code. update keeps the old value when the login has no type,
     * and fromJson keeps it when the key is missing.
     */
    public int loginType = LoginType.UNKNOWN.getCode();
    public boolean enabled = true;
    public long timestamp;

    public static UserSession fromLoginResult(LoginUser user) {
        UserSession session = new UserSession();
        session.uid = user.uid;
        // Both factory methods set the SDK uid equal to uid.
        session.sdkUid = user.uid;
        // update fills in the token, account, nickname, type and quick-login flag, and stamps the
        // time.
        session.update(user);
        return session;
    }

    /** The quick-login record of an ex-login (the reverse of ExLoginInfo(UserSession)). */
    public static UserSession fromRecord(ExLoginInfo info) {
        UserSession session = new UserSession();
        session.uid = info.uid;
        session.sdkUid = info.uid;
        session.loginType = info.type;
        session.nickName = info.clientUsername;
        session.timestamp = info.lastLoginTimestamp;
        session.account = info.account;
        session.roleName = info.roleName;
        session.serverName = info.serverName;
        return session;
    }

    /** The game's role on its server, as the last role upload named them. */
    public void setNames(String serverName, String roleName) {
        this.serverName = serverName;
        this.roleName = roleName;
    }

    public void update(LoginUser user) {
        sdkToken = user.token;
        account = user.account;
        nickName = user.nickname;
        if (user.loginType != null) {
            loginType = user.loginType.getCode();
        }
        enabled = user.quickLoginEnable;
        // Local time of the last update, in milliseconds.
        timestamp = System.currentTimeMillis();
    }

    public LoginUser toLoginResult() {
        // The SDK uid, role name and server name are not carried into the LoginUser.
        return new LoginUser.LoginInfoBuilder(uid, sdkToken, null, account, LoginType.fromCode(loginType), null, null, enabled)
                .setNickname(nickName)
                .build();
    }

    // an entry without a session to log in with
    public boolean isPlaceholder() {
        return TextUtils.isEmpty(uid) || TextUtils.isEmpty(sdkToken);
    }

    public String toJsonString() {
        JSONObject o = new JSONObject();
        try {
            o.put("uid", uid);
            o.put("sdk_uid", sdkUid);
            o.put("sdk_token", sdkToken);
            o.put("account", account);
            o.put("nick_name", nickName);
            o.put("role_name", roleName);
            o.put("server_name", serverName);
            o.put("login_type", loginType);
            o.put("enabled", enabled);
            o.put("timestamp", timestamp);
        } catch (JSONException e) {
            // On failure the object keeps only the keys put before it, and its text is still
            // returned.
            Logger3.logException(e);
        }
        return o.toString();
    }

    public static UserSession fromJson(String json) {
        UserSession session = new UserSession();
        try {
            // On unreadable text the exception is logged and a session with default fields is
            // returned, never null. Such an entry has no uid or token, so isPlaceholder is true
            // for it.
            JSONObject o = new JSONObject(json);
            session.uid = o.optString("uid", null);
            session.sdkUid = o.optString("sdk_uid", null);
            session.sdkToken = o.optString("sdk_token", null);
            session.account = o.optString("account", null);
            session.nickName = o.optString("nick_name", null);
            session.roleName = o.optString("role_name", null);
            session.serverName = o.optString("server_name", null);
            session.loginType = o.optInt("login_type", session.loginType);
            // A missing enabled reads as true, the field's own default; a missing timestamp reads
            // as 0.
            session.enabled = o.optBoolean("enabled", true);
            session.timestamp = o.optLong("timestamp");
        } catch (JSONException e) {
            Logger3.logException(e);
        }
        return session;
    }
}
