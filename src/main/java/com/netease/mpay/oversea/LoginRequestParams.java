/*
 * Holds the inputs of one login request: account type, user id, token, device id, scene and extra
 * parameters fixed at creation, plus mutable fields a login flow fills in later. Instances come
 * only from the two create methods, which share one private constructor.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.ArrayList;

public class LoginRequestParams {

    public final LoginType accountType;
    public String accountName;
    public final String userId;
    public final String token;
    public final String deviceId;
    public boolean hasCredentials;
    public final boolean autoLogin;
    public final LoginScene scene;
    public String nickname;
    public String hint;
    public String region;
    public ArrayList<NameValue> extraParams = new ArrayList<NameValue>();
    /** What a login flow sets after create: the channel's own credentials and the account's keeping. */
    public String apiUid, accessToken, account, ticket, idToken, email, originUserId;
    public boolean saveAccount = true, persistAccount = true;

    private LoginRequestParams(LoginType type, String accountName, String userId, String token, String deviceId, boolean autoLogin, LoginScene scene, String nickname, String region, ArrayList<NameValue> extraParams) {
        this.accountType = type;
        this.accountName = accountName;
        // The caller's entries are added to this object's own list, so later additions to the
        // caller's list do not reach it; a null list leaves it empty.
        if (extraParams != null) {
            this.extraParams.addAll(extraParams);
        }
        this.userId = userId;
        this.token = token;
        this.deviceId = deviceId;
        // Computed once from the final user id and token and true only when both are non-empty;
        // for example a user id with an empty token gives false.
        this.hasCredentials = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token);
        this.autoLogin = autoLogin;
        this.scene = scene;
        this.region = region;
        this.nickname = nickname;
    }

    /**
     * Short form that leaves nickname and region null.
     */
    public static LoginRequestParams create(LoginType type, String accountName, String userId, String token, String deviceId, boolean autoLogin, LoginScene scene, ArrayList<NameValue> extraParams) {
        return new LoginRequestParams(type, accountName, userId, token, deviceId, autoLogin, scene, null,null, extraParams);
    }
    public static LoginRequestParams create(LoginType type, String accountName, String userId, String token, String deviceId, boolean autoLogin, LoginScene scene, String nickname,String region, ArrayList<NameValue> extraParams) {
        return new LoginRequestParams(type, accountName, userId, token, deviceId, autoLogin, scene, nickname,region, extraParams);
    }

}
