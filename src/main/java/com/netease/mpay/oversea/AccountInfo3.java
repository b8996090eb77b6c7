/*
 * Holds one account's login data in public mutable fields. The constructor fills the identity,
 * session, profile, login-type list, verification and server-result fields. loginPlatform and
 * region are set afterwards through setters that return this for chaining, and callers assign the
 * other fields directly.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class AccountInfo3 extends BaseModel {
    public String userId;
    public String email;

    public String username;

    public String token;
    public String sessionId;
    public String nickname;
    public String avatar;
    public ArrayList<LoginType> loginTypes;
    /**
     * Defaults to UNKNOWN, as does platform, because the constructor sets neither.
     */
    public LoginType loginPlatform = LoginType.UNKNOWN;
    public String extra;
    public int loginCount;

    public boolean verified;
    public int errorCode;
    public String message;

    public LoginType platform = LoginType.UNKNOWN;

    public int status;
    public int flags;
    public int type;

    public String region;
    /** Set by the login flows beside what the server sends. */
    public String callbackUrl, tokenType, ticket, ticketType, session, union;
    public boolean fromCache, guestFlag, loginFlag;
    public int pendingState;

    /**
     * Leaves username, platform, region and the login-flow fields below region at their defaults.
     */
    public AccountInfo3(String userId, String token, String sessionId, String nickname, String avatar, String email, String extra, int loginCount,
                        ArrayList<LoginType> loginTypes, boolean verified, int errorCode, String message, int status, int flags, int type) {
        this.userId = userId;
        this.token = token;
        this.sessionId = sessionId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.loginTypes = loginTypes;
        this.extra = extra;
        this.loginCount = loginCount;
        this.email = email;
        this.verified = verified;
        this.errorCode = errorCode;
        this.message = message;
        this.status = status;
        this.flags = flags;
        this.type = type;
    }

    /**
     * Only errorCode 102 counts as an error; any other value, including the default 0, returns
     * true.
     */
    public boolean isErrorFree() {
        return errorCode != 102;
    }

    public AccountInfo3 setLoginPlatform(LoginType platform) {
        this.loginPlatform = platform;
        return this;
    }

    public AccountInfo3 setRegion(String region) {
        this.region = region;
        return this;
    }
}
