/*
 * Builds the parameters for the user info API call and parses its JSON reply into an AccountInfo2.
 * The constructor sets the path and the device, user and token values, which are always sent.
 * setAuthInfo can add alias type, auth code and player id, which buildParams appends only while
 * hasAuthInfo is true. parseResponse reads the security email, the link account status and a bound
 * accounts map keyed by numeric login type codes.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends ApiRequest<AccountInfo2> {

    /**
     * Stays false until setAuthInfo receives a non-null LoginInfo, and is reset to false by a null
     * one.
     */
    boolean hasAuthInfo = false;
    String deviceId;
    String userId;
    String token;
    String authCode;
    String playerId;
    int aliasType;

    public UserInfoRequest(String deviceId, String userId, String token) {
        super(0, "/api/games/user/info");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected AccountInfo2 parseResponse(Context context, JSONObject j) throws JSONException {
        // A missing "user" object yields an empty AccountInfo2 with securityEmail "" rather than
        // an error.
        JSONObject userObject = j.optJSONObject("user");
        JSONObject boundPairs = userObject != null ? userObject.optJSONObject("bound_accounts") : null;
        // ids accumulates across the loop, so each bound account receives the JSON of every key
        // seen so far in iteration order. For example, keys "3" then "7" give {"3":[...]} for the
        // first account and {"3":[...],"7":[...]} for the second.
        JSONObject ids = new JSONObject();
        AccountInfo2 accountInfo = new AccountInfo2();
        // A missing or JSON-null security_email becomes "".
        if (userObject != null && !userObject.isNull("security_email")) {
            accountInfo.securityEmail = userObject.optString("security_email", "");
        } else {
            accountInfo.securityEmail = "";
        }
        JSONObject linkAccountInfo = userObject != null ? userObject.optJSONObject("link_account_info") : null;
        if (linkAccountInfo != null) {
            // status defaults to -1 when the field is absent.
            int status = linkAccountInfo.optInt("status", -1);
            String msg = linkAccountInfo.optString("msg");
            accountInfo.linkAccountInfo = new AccountInfo2.LinkAccountInfo(status, msg);
        }
        if (boundPairs != null) {
            Iterator<String> itr = boundPairs.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                int type;
                try {
                    // Keys that are not integers are skipped. For example, "abc" is dropped, while
                    // "12" maps through LoginType.fromCode(12).
                    type = Integer.parseInt(key);
                } catch (Throwable e) {
                    continue;
                }
                JSONObject info = boundPairs.optJSONObject(key);
                // A key whose value is not an object is still added, with a null nickname,
                // emailVerified false and passport type 0.
                String nickName = info != null ? info.optString("nickname") : null;
                boolean emailVerified = info != null ? info.optInt("email_verified", 0) != 0 : false;
                int passportType = info != null ? info.optInt("passport_type", 0) : 0;
                JSONArray accountIds = info != null ? info.optJSONArray("ids") : null;
                if (accountIds != null) {
                    ids.put(key, accountIds);
                    for (int i = 0; i < accountIds.length(); ++i) {
                        // Every id of every type is also appended to accountInfo.ids, across all
                        // keys.
                        accountInfo.ids.add(accountIds.getString(i));
                    }
                }
                accountInfo.addBoundAccount(LoginType.fromCode(type), ids.toString(),
                        new AccountInfo2.BoundAccount(nickName, emailVerified, passportType));
            }
        }
        return accountInfo;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("device_id", deviceId));
        params.add(new NamedValue("user_id", userId));
        params.add(new NamedValue("token", token));
        // The auth fields are appended only after setAuthInfo has received a non-null LoginInfo.
        if (hasAuthInfo) {
            params.add(new NamedValue("alias_type", String.valueOf(aliasType)));
            params.add(new NamedValue("auth_code", authCode));
            params.add(new NamedValue("player_id", playerId));
        }
        return params;
    }

    public UserInfoRequest setAuthInfo(LoginInfo loginInfo) {
        if (loginInfo != null) {
            hasAuthInfo = true;
            authCode = loginInfo.sessionId;
            aliasType = loginInfo.loginType.getCode();
            playerId = loginInfo.uid;
        } else {
            // A null argument only clears the flag. Earlier auth values stay in the fields but are
            // no longer sent. The method returns this for chaining.
            hasAuthInfo = false;
        }
        return this;
    }
}
