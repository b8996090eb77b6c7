/*
 * Lists the login channels. Each has a numeric channel code, a feature bit mask, a server API
 * path, a name and an alias, and the static helpers map codes and aliases back to constants.
 * Several fields are mutable on the shared enum constants: updateCode, fromAlias and withSortOrder
 * rewrite them, so one lookup can change what later lookups and passport checks return. Codes that
 * match no constant are recorded on UNKNOWN, and toCodeArray expands UNKNOWN back into every code
 * it has collected.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public enum LoginType  {
    UNKNOWN(0, 0, "", "unknown", ""),
    INHERIT(100, 0, "", "inherit", "migrate_code"),//account inherit
    GUEST(1, 0, "/api/users/login/guest", "guest", "guest"),
    GAME_CENTER(2, 0, "", "game_center", "gamecenter"),
    WECHAT(14, 1024, "/api/users/login/v2/wechat", "wechat", "wechat"),
    HUAWEI(18, 4096, "/api/users/login/v2/huawei", "huawei", "huawei"),
    NINTENDO(13, 512, "/api/users/login/v2/login_code/get_info", "nintendo", "nintendo"),
    PSN(11, 256, "", "psn", "psn"),
    DMM(6, 8, "/api/users/login/v2/dmm", "dmm", "dmm"),
    AMAZON(8, 32, "/api/users/login/v2/amazon", "amazon", "amazon"),
    STEAM(7, 16, "", "steam", "steam"),
    LINE(9, 64, "/api/users/login/v2/line", "line", "line"),
    LINE_GAME(10, 128, "/api/users/login/v2/line_v1", "linegame", "line_v1"),
    TWITTER(5, 4, "/api/users/login/v2/twitter", "twitter", "twitter"),
    FACEBOOK(4, 2, "/api/users/login/v2/facebook", "facebook", "facebook"),
    VK(17, 2048, "/api/users/login/v2/vk", "vk", "vk"),
    KAKAO(19, 8192, "/api/users/login/v2/kakao", "kakao", "kakao"),
    NAVER(20, 16384, "/api/users/login/v2/naver", "naver", "naver"),
    GOOGLE(3, 1, "/api/users/login/v2/google", "google", "google"),
    TIKTOK(23, 65536, "/api/users/login/v2/tiktok", "tiktok", "tiktok"),
    NT_EMAIL(22, 131072, "/api/users/login/v2/email/login", "email", "nt_email"),
    SIGN_IN_WITH_APPLE(16, 262144, "/api/users/login/v2/login_code/get_info", "apple", "apple"),
    DISCORD(24, 524288, "/api/users/login/v2/login_code/get_info", "discord", "discord"),
    EPIC(16, 0, "", "epic", "epic"),
    PN(30, 0, "/api/users/login/v2/pn/migrate_account", "pn", "pn"),
    NT_PASSPORT(25, 1048576, "/api/users/login/v2/nt_passport/auth", "passport", "nt_passport"),
    LONGYI_PASSPORT(29, 1048576, "/api/users/login/v2/nt_passport/auth", "passport", "ly_passport"),
    ENYI_PASSPORT(28, 1048576, "/api/users/login/v2/nt_passport/auth", "passport", "enyi_passport"),
    NT_PASSPORT_WEB(995, 0, "/api/users/login/v2/nt_passport/page/redirect", "passport", ""),
    NT_PASSPORT_UPDATE(996, 0, "/api/users/login/v2/nt_passport/bind_email/redirect", "passport", ""),
    MORE(999, 0, "", "more", ""),
    TOKEN(998, 0, "/api/users/login/v2/sdk_token", "token", ""),
    QUICK_LOGIN(997, 0, "", "", ""),
    LINK_RESTORE_ACCOUNT_PGS(3,0,"/api/users/login/v2/user_link_account/restore","google","");

    /**
     * Relative server path for this channel's login request; empty for channels that have none.
     */
    final public String apiPath;
    String name;
    int code; //可由 updateCode 修改，UNKNOWN 收到的 code 记入 codes
    /**
     * Starts equal to code; only fromAlias reassigns it, setting NT_PASSPORT's value to 29 or 28.
     */
    int resolvedCode;
    /**
     * Bit value tested by hasFlag. Zero means the channel never reports a flag, and the three
     * passport constants share the same bit.
     */
    int flagMask;
    ArrayList<Integer> codes;
    String alias;
    /**
     * Set through withSortOrder; because enum constants are singletons, the value is global rather
     * than per list.
     */
    private int sortOrder = 0;

    LoginType(int code, int flagMask, String apiPath, String name, String alias) {
        this.code = code;
        this.resolvedCode = code;
        this.flagMask = flagMask;
        this.apiPath = apiPath;
        this.name = name;
        this.alias = alias;

        // Gains entries only on UNKNOWN, through updateCode, holding each distinct unmatched code.
        codes = new ArrayList<>();
    }


    public int getResolvedCode() {
        return resolvedCode;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getCodes() {
        return codes;
    }

    public boolean isNtEmail() {
        return this == NT_EMAIL;
    }

    public boolean isEnyiPassport() {
        return "enyi_passport".equals(NT_PASSPORT.alias);
    }

    public boolean isLongyiPassport() {
        return "ly_passport".equals(NT_PASSPORT.alias);
    }

    public boolean isNtPassportFamily() {
        // Compares against NT_PASSPORT's current alias, which fromAlias can rewrite to ly_passport
        // or enyi_passport, so which constants count as family depends on earlier lookups.
        return this == NT_PASSPORT || this.alias.equals(NT_PASSPORT.alias);
    }

    public boolean isLoginable() {
        // Excludes exactly five constants; every other value, including STEAM and NT_PASSPORT_WEB,
        // counts as loginable.
        return this != QUICK_LOGIN && this != MORE && this != INHERIT && this != TOKEN && this != UNKNOWN;
    }

    public static boolean isSpecialType(LoginType type) {
        return type == STEAM || type == NT_PASSPORT_WEB || type == INHERIT;
    }

    public int getCode() {
        return code;
    }

    /**
     * True only when every bit of flagMask is set in feature. With feature 5, GOOGLE (mask 1) and
     * TWITTER (mask 4) report true while FACEBOOK (mask 2) reports false.
     */
    public boolean hasFlag(int feature) {
        if (this.flagMask == 0) {
            return false;
        } else {
            return (feature & flagMask) == flagMask;
        }
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Duplicates are skipped, so UNKNOWN's list keeps each unmatched code once; for any other
     * constant only code changes.
     */
    public void updateCode(int code) {
        this.code = code;

        if (this == UNKNOWN) {
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i) == code) {
                    return;
                }
            }
            codes.add(code);
        }
    }

    /**
     * For 29 and 28 it returns LONGYI_PASSPORT or ENYI_PASSPORT, unless NT_PASSPORT's code has
     * been changed to that value, in which case NT_PASSPORT wins; these two paths skip updateCode.
     * Other codes take the first constant, in declaration order, whose current code matches, so 3
     * gives GOOGLE, not LINK_RESTORE_ACCOUNT_PGS. With no match UNKNOWN is returned and keeps the
     * code: fromCode(42) leaves UNKNOWN.code at 42 with 42 in its codes.
     */
    public static LoginType fromCode(int code) {

        LoginType type = UNKNOWN;
        if (29 == code) {
            type = LONGYI_PASSPORT;
            if (code == NT_PASSPORT.code) {
                type = NT_PASSPORT;
            }
            return type;
        } else if (28 == code) {
            type = ENYI_PASSPORT;
            if (code == NT_PASSPORT.code) {
                type = NT_PASSPORT;
            }
            return type;
        }
        for (LoginType type_ : LoginType.values()) {
            if (type_.getCode() == code) {
                type = type_;

                break;
            }
        }
        Logger3.logDebug("convert:" + type.name());
        type.updateCode(code);
        return type;

    }

    public static boolean isThirdPartyLogin(LoginType type) {
        // Null, GUEST, the non-channel entries and the special types all count as not third party.
        return !(type == null
                || type == GUEST
                || type == QUICK_LOGIN
                || type == MORE
                || type == INHERIT
                || type == TOKEN
                || type == UNKNOWN
                || isSpecialType(type));
    }

    /**
     * Mutates the shared constant and returns it, so the call can be chained while building a
     * list.
     */
    public LoginType withSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * An exact alias match returns that constant unchanged. The ly_passport and enyi_passport
     * aliases return NT_PASSPORT with its code, resolvedCode and alias rewritten to 29 or 28,
     * which later fromCode calls and the passport family checks then see. A null or unmatched
     * alias gives UNKNOWN.
     */
    public static LoginType fromAlias(String alias) {
        LoginType type = UNKNOWN;
        for (LoginType type_ : LoginType.values()) {
            if (type_.alias.equals(alias)) {
                type = type_;
                break;
            }
            if ("ly_passport".equals(alias)) {
                type = NT_PASSPORT;
                type.updateCode(29);
                type.resolvedCode = 29;
                type.alias = alias;
                break;
            }
            if ("enyi_passport".equals(alias)) {
                type = NT_PASSPORT;
                type.updateCode(28);
                type.resolvedCode = 28;
                type.alias = alias;
                break;
            }
        }
        return type;
    }

    /**
     * Null or empty input gives an empty array. UNKNOWN contributes every code it has collected
     * and other constants their current code, in list order: GOOGLE followed by UNKNOWN holding 42
     * and 43 becomes {3, 42, 43}.
     */
    public static int[] toCodeArray(ArrayList<LoginType> types) {
        if (types == null || types.isEmpty()) {
            return new int[0];
        }
        ArrayList<Integer> all = new ArrayList<>();
        for (LoginType type : types) {
            if (type == UNKNOWN) {
                //UNKNOWN 可能对应多个 code，全部加入
                all.addAll(type.getCodes());
            } else {
                all.add(type.getCode());
            }
        }
        int[] allCodes = new int[all.size()];

        for (int i = 0; i < all.size(); i++) {
            allCodes[i] = all.get(i);
        }

        return allCodes;
    }

    /**
     * Empties the list that updateCode fills; only UNKNOWN's list ever gains entries.
     */
    public void clearCodes() {
        codes.clear();
    }

    /** Logins the monitor follows: every real channel (not the token refresh nor an unknown one). */
    public static boolean isTrackable(LoginType type) {
        return type != null && type != UNKNOWN && type != TOKEN;
    }

    public static boolean isNtPassportType(LoginType type) {
        // Same test as isNtPassportFamily, in static form, so it also depends on NT_PASSPORT's
        // current alias.
        return NT_PASSPORT == type || type.alias.equals(NT_PASSPORT.alias);
    }

}
