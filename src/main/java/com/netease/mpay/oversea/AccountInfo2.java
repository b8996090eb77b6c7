/*
 * Holds one account's data. addBoundAccount is the only way into the two private maps: it lists a
 * new login type in both boundTypes and loginTypes and keeps the latest token and BoundAccount for
 * each type. The query methods read those lists and maps to answer binding, display name and token
 * questions. They also report whether an old passport needs upgrading and whether any bound
 * account has a verified e-mail.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/** A user's account as the server reports it: the bound login types with their nicknames, and the security e-mail. */
public class AccountInfo2 {
    public String securityEmail = "";
    public LinkAccountInfo linkAccountInfo;
    public ArrayList<String> ids = new ArrayList<String>();
    public ArrayList<LoginType> boundTypes = new ArrayList<LoginType>();
    public ArrayList<LoginType> loginTypes = new ArrayList<LoginType>();
    public ProtocolConfig profiles;
    public Message message;
    public String playerId, authCode, userName, profileName, profileAccount, profileData;
    public int aliasType;
    public JSONObject profile;
    private final HashMap<LoginType, BoundAccount> boundAccounts = new HashMap<LoginType, BoundAccount>();
    private final HashMap<LoginType, String> tokens = new HashMap<LoginType, String>();

    public void addBoundAccount(LoginType type, String token, BoundAccount account) {
        // A type that is already bound is not listed again, but the token and account below
        // replace the earlier ones. Adding NT_PASSPORT twice leaves one list entry and the second
        // token.
        if (!boundTypes.contains(type)) {
            boundTypes.add(type);
            loginTypes.add(type);
        }
        boundAccounts.put(type, account);
        tokens.put(type, token);
    }

    public String getToken(LoginType type) {
        return tokens.get(type);
    }

    public String getDisplayName(LoginType type) {
        BoundAccount account = boundAccounts.get(type);
        // Null both for a type that was never bound and for one bound with a null account.
        return account == null ? null : account.nickname;
    }

    public boolean isBound(LoginType type) {
        return boundTypes.contains(type);
    }

    public boolean supportsLoginType(LoginType type) {
        return loginTypes.contains(type);
    }

    public boolean isPassportBound() {
        return isBound(LoginType.NT_PASSPORT);
    }

    /** An old passport (passport_type 0) is bound and should be upgraded. */
    public boolean needPassportUpdate() {
        BoundAccount passport = boundAccounts.get(LoginType.NT_PASSPORT);
        // A missing passport answers false, so only a bound passport of type 0 asks for the
        // upgrade.
        return passport != null && passport.passportType == 0;
    }

    public boolean isVerified() {
        // True as soon as one bound account has a verified e-mail. With nothing bound the answer
        // is false.
        for (BoundAccount account : boundAccounts.values()) {
            if (account.emailVerified) {
                return true;
            }
        }
        return false;
    }

    /** The account as a login of the given type: its token for that type. */
    public AccountInfo2 resolveInfo(LoginType type) {
        // Returns this same object when the type is bound and null otherwise; no separate object
        // is made per type.
        return isBound(type) ? this : null;
    }

    /** A message the server attaches for the game. */
    public static class Message {
        public int code;
        public String text;
    }

    public static class LinkAccountInfo {
        public final int status;
        public final String msg;

        public LinkAccountInfo(int status, String msg) {
            this.status = status;
            this.msg = msg;
        }
    }

    public static class BoundAccount {
        public final String nickname;
        public final boolean emailVerified;
        public final int passportType;

        public BoundAccount(String nickname, boolean emailVerified, int passportType) {
            this.nickname = nickname;
            this.emailVerified = emailVerified;
            this.passportType = passportType;
        }
    }
}
