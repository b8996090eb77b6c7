/*
 * Parses a JSON array of account objects into AccountInfo3 entries once, in the constructor, and
 * converts them into LoginUser objects on request. getAccountInfos rebuilds a fresh list on every
 * call.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResult2 extends BaseModel {
    private final List<AccountInfo3> accounts = new ArrayList<AccountInfo3>();

    public LoginResult2(JSONArray value) {
        parseAccounts(value);
    }

    private void parseAccounts(JSONArray arr) {
        if (arr == null) {
            return;
        }
        // An exception stops parsing at that element, keeping the accounts read so far and logging
        // the error instead of throwing.
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                if (null != o) {
                    ArrayList<LoginType> boundTypes = parseBoundTypes(o.optJSONArray("bound_account_types"));
                    // The sixth argument is always an empty string and the eighth 0; missing keys
                    // otherwise give empty strings, 0 or false through the opt getters.
                    AccountInfo3 info = new AccountInfo3(o.optString("id"), o.optString("account"), o.optString("login_token"), o.optString("token")
                            , o.optString("security_email"), "", o.optString("bound_account_ids")
                            , 0, boundTypes, o.optBoolean("quick_login_enable"), o.optInt("minor_status"), o.optString("iso_code"), o.optInt("age_status"), o.optInt("need_bind_email"), o.optInt("device_status"));
                    accounts.add(info);
                }
            }
        } catch (Exception e) {
            Logger3.logException(e);
        }
    }

    private static ArrayList<LoginType> parseBoundTypes(JSONArray arr) {
        ArrayList<LoginType> out = new ArrayList<LoginType>();
        if (arr == null) {
            return out;
        }
        for (int i = 0; i < arr.length(); i++) {
            // Each entry is mapped through LoginType.fromCode; a non-numeric entry is read as 0 by
            // optInt.
            out.add(LoginType.fromCode(arr.optInt(i)));
        }
        return out;
    }

    public List<LoginUser> getAccountInfos() {
        List<LoginUser> out = new ArrayList<LoginUser>();
        for (AccountInfo3 acc : accounts) {
            // Accounts with no bound types are dropped; the first bound type is taken as the
            // primary one and its name becomes the nickname.
            if (acc.loginTypes.isEmpty()) {
                continue;
            }
            LoginType type = acc.loginTypes.get(0);
            final String name = type.getName();

            LoginUser accountInfo = new LoginUser.LoginInfoBuilder(acc.userId, acc.nickname, acc.sessionId, acc.token, type, acc.extra, acc.loginTypes, acc.verified)
                    .setSecurityEmail(acc.avatar)
                    .setAgeStatus(acc.status)
                    .setMinorStatus(acc.errorCode)
                    .setIsoCode(acc.message)
                    .setDeviceStatus(acc.type)
                    .setNickname(name)
                    .build();
            out.add(accountInfo);
        }
        return out;
    }

}
