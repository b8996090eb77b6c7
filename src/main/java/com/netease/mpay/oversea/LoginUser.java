/*
 * Holds a login user, turns it to and from bytes for storage, and picks which login type the user
 * is shown under. toBytes writes a string map under numbered keys, with the type list as
 * hex-encoded nested data, and fromBytes reads the same keys back. Keys it doesn't know are kept
 * in extras so they are written again. LoginInfoBuilder gathers the fields, merges a previously
 * stored user with the same uid in applyPreviousInfo, and only then runs LoginTypeResolver, which
 * reads the loginAccounts mask that merge has just set. The many detail fields live only in memory
 * and are passed along through copyDetails.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类负责即将登录用户的登录信息，含锁定等判断
 */
public class LoginUser {
    /**
     * Chooses a user's login type and edits the loginAccounts bit mask; build and updateLoginType
     * both call resolveLoginType.
     */
    public static class LoginTypeResolver {
        /**
         * Sets both loginType and selectedType of the user. It does nothing when the user is null
         * or need is false.
         */
        public static void resolveLoginType(LoginUser user, boolean need) {
            LoginType mutiLoginCanUseType = LoginType.UNKNOWN;

            if (user == null) {
                return;
            }
            if (!need) {
                return;
            }
            Logger3.logDebug("before:" + user.loginAccounts);

            LoginType tipsType = null;
            // Walks availableTypes in order. Types the platform policy lacks are skipped, and the
            // first of them is remembered as tipsType. The first supported type becomes the
            // fallback, and a supported type whose non-zero flagMask bits are all set in
            // loginAccounts wins at once. Example: for [A unsupported, B supported, C supported
            // with its bits set], tipsType is A and C is chosen; if C's bits were not set, B would
            // be chosen.
            for (LoginType loginType : user.availableTypes) {
                if (!SdkContext.getPolicy().hasPlatform(loginType)) {
                    if (null == tipsType) {
                        tipsType = loginType;
                    }
                    continue;
                }
                if (LoginType.UNKNOWN == mutiLoginCanUseType) {
                    mutiLoginCanUseType = loginType;
                }

                // A type with a zero flagMask can never win here; it can only be picked as the
                // fallback.
                if (loginType.flagMask != 0 && (user.loginAccounts & loginType.flagMask) == loginType.flagMask) {
                    mutiLoginCanUseType = loginType;
                    break;
                }
            }

            Logger3.logDebug("after:" + user.loginAccounts);

            // With no supported type found, the first listed type is taken even if the policy
            // lacks it.
            if (LoginType.UNKNOWN == mutiLoginCanUseType) {
                if (null != user.availableTypes && user.availableTypes.size() > 0) {
                    mutiLoginCanUseType = user.availableTypes.get(0);
                }
            }

            // If UNKNOWN still remains, tipsType is used only when there is one and the user holds
            // a non-empty token; otherwise UNKNOWN is stored.
            if (LoginType.UNKNOWN == mutiLoginCanUseType) {
                if (null != tipsType && !TextUtils.isEmpty(user.token)) {
                    mutiLoginCanUseType = tipsType;
                }
            }

            user.loginType = mutiLoginCanUseType;
            user.selectedType = user.loginType;

        }

        /**
         * ORs in the mask of the given type. A null type matches no enum value and leaves types
         * unchanged. Example: types 0b0001 with a mask of 0b0100 gives 0b0101.
         */
        public static int setTypeFlag(int types, LoginType type) {
            for (LoginType loginType : LoginType.values()) {
                if (type == loginType) {
                    types |= loginType.flagMask;
                }
            }
            return types;
        }

        /**
         * Clears the bits of the given type's mask. Example: 0b0101 with a mask of 0b0100 gives
         * 0b0001.
         */
        public static int clearTypeFlag(int types, LoginType type) {
            for (LoginType loginType : LoginType.values()) {
                if (type == loginType) {
                    types &= ~loginType.flagMask;
                }
            }
            return types;
        }
    }

    /**
     * Starts as true, and refresh sets it back to true. toBytes stores it as "1" or "0", and
     * fromBytes treats a missing key as true.
     */
    public boolean needRefresh = true;

    public String uid;

    public String username;
    public String nickname;
    public String account;
    public String token;
    public String securityEmail = "";

    public LoginType loginType;
    public LoginType selectedType;
    public ArrayList<LoginType> availableTypes;

    public boolean hasLogout = false;

    /**
     * Bit mask of login types, built from each type's flagMask by setTypeFlag and clearTypeFlag.
     * resolveLoginType prefers a type whose bits are all set here.
     */
    public int loginAccounts = 0;
    /**
     * These defaults, 2 and 102, match the fallbacks fromBytes uses when keys are missing or
     * unparseable. isAgeAdult needs 1, and hasMinorStatus is true for any minorStatus other than
     * 102.
     */
    public int ageStatus = 2;
    public int minorStatus = 102;

    /**
     * fromBytes sets this to false when the key is missing, even though new users start with true.
     */
    public boolean quickLoginEnable = true;
    /**
     * Holds the stored keys that toBytes doesn't know. fromBytes fills it with what is left after
     * removing the known keys, and toBytes writes it first so the known keys override it.
     */
    private HashMap<String, String> extras;
    /**
     * UC 登录的 hydraID
     */
    public String hydra;
    public String bindIdList;
    public String isoCode;
    /**
     * device status
     * 0 = ok
     */
    public int deviceStatus;
    /**
     * 是否继承登录
     * true : 继承登录
     * false : 非继承登录
     */
    public boolean isInheritLogin = false;

    /** What a login carries beside the stored user: its session, the channel's tokens and the profile the server sent. */
    public String sessionId, sessionKey, sessionToken, secret, clientId, accessToken, accountToken, bindToken, bindAccount;
    public String ticket, extraToken, tokenSecret, sdkToken, sdkUid, deviceId, appVersion, authCode, playerId;
    public String displayName, email, phone, remark, roleName, channel, bindInfo, extra, extraInfo, localAccountId;
    public String profileName, profileAccount, profileData, avatar, callbackUrl, tokenType, union, ticketType;
    public int aliasType, code, flags, status, loginMode, bindState;
    public long createTime;
    public boolean bound, linked, online, refreshable, remember, retained, guestFlag, loginFlag, fromCache, valid = true;
    public JSONObject extraData, options;
    public AccountInfo2 accountInfo;

    /** Takes the login details (not the stored user) of another login. */
    void copyDetails(LoginUser from) {
        // These are plain reference assignments, so the JSON objects and accountInfo end up shared
        // between both users. toBytes writes none of these fields, so they are lost when the user
        // is stored.
        sessionId = from.sessionId; sessionKey = from.sessionKey; sessionToken = from.sessionToken; secret = from.secret;
        clientId = from.clientId; accessToken = from.accessToken; accountToken = from.accountToken; bindToken = from.bindToken;
        bindAccount = from.bindAccount; ticket = from.ticket; extraToken = from.extraToken; tokenSecret = from.tokenSecret;
        sdkToken = from.sdkToken; sdkUid = from.sdkUid; deviceId = from.deviceId; appVersion = from.appVersion;
        authCode = from.authCode; playerId = from.playerId; displayName = from.displayName; email = from.email;
        phone = from.phone; remark = from.remark; roleName = from.roleName; channel = from.channel; bindInfo = from.bindInfo;
        extra = from.extra; extraInfo = from.extraInfo; localAccountId = from.localAccountId; profileName = from.profileName;
        profileAccount = from.profileAccount; profileData = from.profileData; avatar = from.avatar;
        callbackUrl = from.callbackUrl; tokenType = from.tokenType; bindState = from.bindState; union = from.union;
        ticketType = from.ticketType; guestFlag = from.guestFlag; loginFlag = from.loginFlag; fromCache = from.fromCache; aliasType = from.aliasType;
        code = from.code; flags = from.flags; status = from.status; loginMode = from.loginMode; createTime = from.createTime;
        bound = from.bound; linked = from.linked; online = from.online; refreshable = from.refreshable;
        remember = from.remember; retained = from.retained; valid = from.valid;
        extraData = from.extraData; options = from.options; accountInfo = from.accountInfo;
    }

    /** The token is to be fetched anew. */
    public void refresh() {
        needRefresh = true;
    }

    public boolean isGuest() {
        return loginType == LoginType.GUEST;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. A user loaded from a record written while
     * isDeviceAllowed was false has no token and fails this check.
     */
    public boolean hasUidAndToken() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    /**
     * True only for minorStatus 101 or 105; the default 102 gives false.
     */
    public boolean isMinorLimited() {
        return minorStatus == 101
                || minorStatus == 105;
    }

    /**
     * Needs both the user's credentials and a policy status code of 101. The policy is read again
     * on each call.
     */
    public boolean requiresBindCheck() {
        return hasUidAndToken() && SdkContext.getPolicy().getStatusCode() == 101;
    }

    public boolean isLoggedOut() {
        return hasLogout;
    }

    public boolean isAgeAdult() {
        return ageStatus == 1;
    }

    /**
     * 判断当前是否是允许登录的设备
     * deviceStatus 为 0 或 minorStatus 为 101 时返回 true
     */
    public boolean isDeviceAllowed() {
        return deviceStatus == 0
                || minorStatus == 101;
    }

    public boolean hasMinorStatus() {
        return minorStatus != 102;
    }


    public void updateLoginType() {
        // Resolution runs only when the current loginType is missing from the platform policy, or
        // when a non-empty availableTypes list doesn't contain it. A null or empty list never
        // triggers the second case.
        boolean shouldShowBindTips = !SdkContext.getPolicy().hasPlatform(loginType)
                || (null != availableTypes && !availableTypes.isEmpty() && !availableTypes.contains(loginType));
        LoginTypeResolver.resolveLoginType(this, shouldShowBindTips);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // loginType must be non-null here, since its code is read directly.
        sb.append("LoginInfo:\n")
                .append("uid:").append(uid).append("\n")
                .append("nikename:").append(nickname).append("\n")
                .append("type:").append(loginType.getCode()).append("\n")
                .append("token:").append(token).append("\n")
                .append("hydra:").append(hydra).append("\n")
                .append("login accounts:").append(loginAccounts).append("\n")
                .append("account:").append(account).append("\n")
                .append("securityEmail:").append(securityEmail).append("\n")
                .append("bindIDList:").append(bindIdList).append("\n")
                .append("needReFresh:").append(needRefresh).append("\n")
                .append("ageStatus:").append(ageStatus).append("\n")
                .append("minorStatus:").append(minorStatus).append("\n")
                .append("iso_code:").append(isoCode).append("\n")
                .append("deviceStatus:").append(deviceStatus).append("\n")
                .append("hasLogout:").append(hasLogout).append("\n")
                .append("isInheritLogin:").append(isInheritLogin).append("\n")
                .append("quickLoginEnable:").append(quickLoginEnable);
        return sb.toString();
    }

    /**
     * 初始化一个LoginUser对象
     *
     * @param uid            登录用户uid
     * @param token          登录凭据
     * @param usernmae       显示名称
     * @param account        账号
     * @param securityEmail  安全邮箱
     * @param hydra          UC系统中的uid唯一标识
     * @param loginType      登录类型
     * @param bindIDList     绑定信息列表
     * @param availableTypes 可用登录类型列表
     * @param ageStatus      年龄检验状态
     */
    private LoginUser(String uid,
                      String token,
                      String usernmae,
                      String account,
                      String securityEmail,
                      String hydra,
                      LoginType loginType,
                      String bindIDList,
                      ArrayList<LoginType> availableTypes,
                      int ageStatus,
                      int minorStatus,
                      int deviceStatus) {

        this.uid = uid;
        this.token = token;
        this.username = usernmae;
        this.loginType = loginType;
        this.selectedType = loginType;
        this.availableTypes = availableTypes;
        this.account = account;
        this.hydra = hydra;
        // A null or empty security email is stored as "", so later reads never see null from this
        // constructor.
        this.securityEmail = TextUtils.isEmpty(securityEmail) ? "" : securityEmail;
        this.bindIdList = bindIDList;
        // A fresh map for the extras; fromBytes replaces it with the leftover stored keys.
        this.extras = new HashMap<String, String>();
        this.ageStatus = ageStatus;
        this.minorStatus = minorStatus;
        this.deviceStatus = deviceStatus;
    }

    /**
     * Parses users as a JSON object keyed by decimal user id and returns the array under that key
     * as text. Example: user_id 42 with {"42":[1,2]} gives "[1,2]". Null input, unparseable JSON,
     * a missing key or a non-array value all give null.
     */
    public static String extractJsonArray(int user_id, String users) {
        if (users == null) return null;
        try {
            JSONObject jsonUser = new JSONObject(users);
            JSONArray jsonArray = jsonUser.optJSONArray(Integer.toString(user_id));
            return jsonArray == null ? null : jsonArray.toString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a string map and encodes it with JsonCodec; fromBytes reads the same keys back. The
     * extras go in first so the fixed keys below overwrite any stale copy of them.
     */
    public byte[] toBytes() {
        HashMap<String, String> infoTable = new HashMap<String, String>();

        if (null != extras) {
            infoTable.putAll(extras);
        }

        infoTable.put("1", uid);//user_id
        // When isDeviceAllowed is false the token is stored as null, so the reloaded user has no
        // token.
        infoTable.put("2", this.isDeviceAllowed() ? token : null);//user_token
        infoTable.put("3", username);//user_name
        infoTable.put("5", account);//login_account
        // Key 7 holds selectedType, which fromBytes uses as both loginType and selectedType.
        // selectedType must therefore be non-null.
        infoTable.put("7", String.valueOf(selectedType.getCode()));//login_type
        infoTable.put("8", needRefresh ? "1" : "0");//need_refresh
        infoTable.put("12", hasLogout ? "1" : "0");//has_logout
        infoTable.put("14", quickLoginEnable ? "1" : "0");//quick_login_enable
        infoTable.put("13", nickname);
        infoTable.put("15", securityEmail);
        infoTable.put("18", hydra);
        // Numbers are written as decimal text, and fromBytes parses them back.
        infoTable.put("10", "" + loginAccounts);//login_accounts
        infoTable.put("16", "" + ageStatus);
        infoTable.put("17", "" + minorStatus);
        infoTable.put("19", "" + deviceStatus);
        infoTable.put("20", isInheritLogin ? "1" : "0");
        // The key is left out when the value is null, so fromBytes then reads null for it.
        if (bindIdList != null) {
            infoTable.put("11", bindIdList);
        }

        // Each available type becomes its code as the bytes of a decimal string. The list is
        // encoded and hex-converted into key 6 below.
        ArrayList<byte[]> dbData = new ArrayList<byte[]>();
        if (availableTypes != null) {
            for (LoginType loginType : availableTypes) {
                dbData.add(String.valueOf(loginType.getCode()).getBytes());
            }
        }

        LoginType defaultFastLoginType = loginType;
        if (defaultFastLoginType == LoginType.FACEBOOK
                && defaultFastLoginType == LoginType.GOOGLE
                && defaultFastLoginType == LoginType.GUEST) {
            infoTable.put("4", String.valueOf(defaultFastLoginType.getCode()));
        } else {
            // Key 4 starts as the guest code and is replaced by the first Facebook or Google entry
            // in availableTypes, if there is one. fromBytes reads key 4 only when key 7 is empty.
            infoTable.put("4", String.valueOf(LoginType.GUEST.getCode()));
            if (availableTypes != null) {
                for (LoginType loginType : availableTypes) {
                    if (loginType == LoginType.FACEBOOK || loginType == LoginType.GOOGLE) {//可用类型中有 Facebook 或 Google 时使用该类型
                        infoTable.put("4", String.valueOf(loginType.getCode()));
                        break;
                    }
                }
            }
        }
        // Hex text lets the nested encoded list sit as a string value inside the outer string map.
        infoTable.put("6", CryptoUtils.bytesToHex(JsonCodec.encode(dbData)));

        return JsonCodec.encode(infoTable);
    }

    /**
     * Reverses toBytes. Returns null when the decoded data fails the string-map cast, is empty, or
     * lacks a parseable login type or loginAccounts number. The type list and the age, minor and
     * device statuses fall back quietly instead.
     */
    public static LoginUser fromBytes(byte[] data) {
        HashMap<String, String> infoTable;
        try {
            infoTable = JsonCodec.checkedMap((HashMap<?, ?>) JsonCodec.decode(data), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        if (infoTable.isEmpty()) {
            return null;
        }

        ArrayList<byte[]> dbData = null;

        try {
            // remove takes each known key out, so whatever stays in infoTable becomes the extras.
            String typeDbData = infoTable.remove("6");
            if (typeDbData != null) {
                dbData = JsonCodec.checkedList((ArrayList<?>) JsonCodec.decode(CryptoUtils.hexToBytes(typeDbData)), byte[].class);
            }
        } catch (ClassCastException e) {
            dbData = null;
        }

        ArrayList<LoginType> availableTypes = new ArrayList<LoginType>();
        if (dbData != null) {
            // Entries whose text isn't a number, or that make fromCode throw, are skipped, so a
            // damaged entry drops only that one type.
            for (byte[] data1 : dbData) {
                try {
                    String strCode = new String(data1);
                    availableTypes.add(LoginType.fromCode(Integer.valueOf(strCode)));
                } catch (Exception e) {
                }
            }
        }

        String needRefresh = infoTable.remove("8");
        String loginType = infoTable.remove("7");
        String fastLoginType = infoTable.remove("4");
        String bindIdList = infoTable.remove("11");
        String loginAccounts = infoTable.remove("10");
        String hasLogout = infoTable.remove("12");
        String nickName = infoTable.remove("13");
        String quickLoginEnable = infoTable.remove("14");
        String securityEmail = infoTable.remove("15");
        String hydra = infoTable.remove("18");
        String isInheritLogin = infoTable.remove("20");
        // These defaults are used when a key is absent or not an integer, since parseInt(null)
        // throws and the exception is caught.
        int age_status = 2;
        int minor_status = 102;
        int device_status = 0;
        try {
            age_status = Integer.parseInt(infoTable.remove("16"));
        } catch (Exception e) {
        }
        try {
            minor_status = Integer.parseInt(infoTable.remove("17"));
        } catch (Exception e) {
        }

        try {
            device_status = Integer.parseInt(infoTable.remove("19"));
        } catch (Exception e) {
        }
        // Falls back to key 4 for the type; with neither key set, no user is built.
        if (TextUtils.isEmpty(loginType)) {
            loginType = fastLoginType;
        }
        if (TextUtils.isEmpty(loginType)) {
            return null;
        }
        try {
            // A non-numeric type string throws NumberFormatException here, and the method returns
            // null.
            LoginUser user = new LoginUser(
                    infoTable.remove("1"),//uid
                    infoTable.remove("2"),//token
                    infoTable.remove("3"),//username
                    infoTable.remove("5"),//account
                    TextUtils.isEmpty(securityEmail) ? "" : securityEmail,
                    TextUtils.isEmpty(hydra) ? "" : hydra,
                    LoginType.fromCode(Integer.parseInt(loginType)),//selectedType
                    bindIdList,
                    availableTypes,
                    age_status,
                    minor_status,
                    device_status
            );


            // Leftover keys, including any that toBytes didn't write itself, are kept so the next
            // toBytes writes them again.
            user.extras = infoTable;

            // A missing refresh flag means refresh. hasLogout is true for any non-empty value
            // other than "0".
            user.needRefresh = TextUtils.isEmpty(needRefresh) || needRefresh.equals("1");
            user.hasLogout = !TextUtils.isEmpty(hasLogout) && !hasLogout.equals("0");
            // isInheritLogin and quickLoginEnable need exactly "1". A missing quickLoginEnable key
            // therefore gives false, although new users start with true.
            user.isInheritLogin = !TextUtils.isEmpty(isInheritLogin) && isInheritLogin.equals("1") ? true : false;


            // A non-numeric mask throws NumberFormatException, which makes the whole load return
            // null.
            if (!TextUtils.isEmpty(loginAccounts)) {
                user.loginAccounts = Integer.parseInt(loginAccounts);
            }
            user.nickname = nickName;
            user.quickLoginEnable = !TextUtils.isEmpty(quickLoginEnable) && quickLoginEnable.equals("1") ? true : false;

            return user;
        } catch (NumberFormatException e) {
            return null;
        }

    }

    /**
     * 该类目前仅用于区分生成LoginUser中不同参数
     */
    public static class LoginInfoBuilder {
        /**
         * Decides whether build runs resolveLoginType. The constructor sets it, and setBindSource
         * can only turn it on.
         */
        private boolean shouldResolve = true;
        private boolean inheritLogin = false;

        private String uid;
        private String username;
        private String nickname;
        private String hydra;
        private String token;
        private String account;
        private String securityEmail;
        private String isoCode;
        private String bindIds;

        private int deviceStatus;
        private ArrayList<LoginType> availableTypes;
        private LoginType loginType;
        private LoginScene bindSource;
        private LoginType type;
        private LoginUser previousInfo;
        private boolean quickLoginEnable = true;
        private int ageStatus ;
        private int minorStatus ;
        /**
         * Collects the detail fields from the setters below, and build copies them into the user
         * with copyDetails. Its own type, lists and strings stay null.
         */
        private final LoginUser details = new LoginUser(null, null, null, null, null, null, null, null, null, 2, 102, 0);

        /**
         * A null availableTypes becomes an empty list, and a null type becomes UNKNOWN.
         * shouldResolve starts true when the raw type argument is UNKNOWN with more than one
         * available type, or when the list is non-empty and lacks the type; for example, type
         * GOOGLE with the list [GUEST] gives true. quickLoginEnable is unboxed, so it must not be
         * null.
         */
        public LoginInfoBuilder(String uid,
                                String token,
                                String username,
                                String account,
                                LoginType type,
                                String bindIds,
                                ArrayList<LoginType> availableTypes,
                                Boolean quickLoginEnable) {
            this.uid = uid;
            this.token = token;
            this.username = username;
            this.account = account;
            if (availableTypes == null) {
                availableTypes = new ArrayList<LoginType>();
            }
            this.availableTypes = availableTypes;
            this.bindIds = bindIds;
            this.type = type != null ? type : LoginType.UNKNOWN;

            this.ageStatus = 2;
            this.minorStatus = 102;

            //查看是否有要切换的账号类型
            this.shouldResolve = type == LoginType.UNKNOWN && availableTypes.size() > 1 ||
                    (!this.availableTypes.isEmpty() && !this.availableTypes.contains(this.type));

            this.quickLoginEnable = quickLoginEnable;
            // Only an INHERIT type marks the user as an inherit login, and applyPreviousInfo may
            // overwrite this.
            this.inheritLogin = LoginType.INHERIT == type ? true : false;
        }


        public LoginInfoBuilder setAgeStatus(int ageStatus) {
            this.ageStatus = ageStatus;
            return this;
        }

        /**
         * 设置 device status
         */
        public LoginInfoBuilder setDeviceStatus(int deviceStatus) {
            this.deviceStatus = deviceStatus ;
            return this;
        }
        /**
         * 设置 未成年状态
         */
        public LoginInfoBuilder setMinorStatus(int minorStatus) {
            this.minorStatus = minorStatus ;
            return this;
        }

        /**
         * 安全邮箱
         */
        public LoginInfoBuilder setSecurityEmail(String email) {
            this.securityEmail = TextUtils.isEmpty(email) ? "" : email;
            return this;
        }

        /**
         * Bind and inherit scenes force resolution, while other scenes leave shouldResolve as it
         * was. The scene also decides, in applyPreviousInfo, whether isInheritLogin is copied from
         * the previous user.
         */
        public LoginInfoBuilder setBindSource(LoginScene bindSource) {
            this.bindSource = bindSource;

            //绑定用户判断登录登录渠道是否变化
            if (LoginScene.BIND_USER == bindSource
                    || LoginScene.API_BIND == bindSource
                    || LoginScene.INHERIT_LOGIN == bindSource
            ) {
                shouldResolve = true;
            }
            return this;
        }

        public LoginInfoBuilder setPreviousInfo(LoginUser info) {
            this.previousInfo = info;
            return this;
        }

        public LoginInfoBuilder setIsoCode(String code) {
            this.isoCode = code;
            return this;
        }

        public LoginInfoBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public LoginInfoBuilder setHydra(String hydra) {
            this.hydra = hydra;
            return this;
        }

        /**
         * The constructor's type becomes the user's loginType. This value is different: only
         * applyPreviousInfo reads it, to adjust loginAccounts, extras and needRefresh.
         */
        public LoginInfoBuilder setLoginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        /**
         * Merges the previously stored user into the new one, but only when both have the same
         * non-empty uid. Otherwise the new user's mask just gets its own type's bit.
         */
        private void applyPreviousInfo(LoginUser user) {
            if (user == null) {
                return;
            }

            if (previousInfo == null || TextUtils.isEmpty(previousInfo.uid) ||
                    !previousInfo.uid.equals(user.uid)) {
                // loginAccounts is still 0 here, since neither the constructor nor copyDetails
                // sets it, so the result is just this type's mask.
                user.loginAccounts = LoginTypeResolver.setTypeFlag(user.loginAccounts, user.loginType);
                return;
            }

            // The previous record's extras carry over, so stored keys that toBytes doesn't know
            // survive into the next toBytes.
            user.extras.putAll(previousInfo.extras);

            if (loginType != null) {

                // A Facebook override drops all extras, including those just merged.
                if (loginType == LoginType.FACEBOOK) {
                    if (user.extras != null) {
                        user.extras.clear();
                    }
                }
                // When the override differs from the previous type, the previous refresh flag is
                // kept; otherwise needRefresh stays true from the field default.
                if (previousInfo.loginType != loginType) {
                    user.needRefresh = previousInfo.needRefresh;
                }
                // Starts from the previous mask and removes the override's bit. Example: previous
                // 0b0110 with an override mask of 0b0100 gives 0b0010.
                user.loginAccounts = LoginTypeResolver.clearTypeFlag(previousInfo.loginAccounts, loginType);
            } else {
                // Without an override the previous mask is kept, and this type's bit is added when
                // the type changed. When the type is the same, the previous nickname replaces the
                // one given to the builder.
                user.loginAccounts = previousInfo.loginAccounts;
                if (previousInfo.loginType != user.loginType) {
                    user.loginAccounts = LoginTypeResolver.setTypeFlag(previousInfo.loginAccounts, user.loginType);
                } else {
                    user.nickname = previousInfo.nickname;
                }
            }

            // In every scene except switch-account and inherit-login, including when no scene was
            // set, the previous inherit flag replaces the one set from the type.
            if (LoginScene.SWITCH_ACCOUNT != bindSource && LoginScene.INHERIT_LOGIN != bindSource) {
                user.isInheritLogin = previousInfo.isInheritLogin; //登录场景不是切换登录或者继承登录，沿用之前的值
            }


        }


        /**
         * From here on the setters write into details rather than the builder's own fields.
         * setAccount and setToken are the exceptions, and copyFrom replaces all details at once.
         */
        public LoginInfoBuilder setAliasType(int aliasType) {
            details.aliasType = aliasType;
            return this;
        }

        public LoginInfoBuilder setExtraData(JSONObject extraData) {
            details.extraData = extraData;
            return this;
        }

        public LoginInfoBuilder setProfile(JSONObject extraData) {
            details.extraData = extraData;
            return this;
        }

        public LoginInfoBuilder setAvatar(String avatar) {
            details.avatar = avatar;
            return this;
        }

        public LoginInfoBuilder setCallbackUrl(String callbackUrl) {
            details.callbackUrl = callbackUrl;
            return this;
        }

        public LoginInfoBuilder setTokenType(String tokenType) {
            details.tokenType = tokenType;
            return this;
        }

        public LoginInfoBuilder withUnion(String union) {
            details.union = union;
            return this;
        }

        public LoginInfoBuilder withTicketType(String ticketType) {
            details.ticketType = ticketType;
            return this;
        }

        public LoginInfoBuilder guestFlag(boolean guestFlag) {
            details.guestFlag = guestFlag;
            return this;
        }

        public LoginInfoBuilder loginFlag(boolean loginFlag) {
            details.loginFlag = loginFlag;
            return this;
        }

        public LoginInfoBuilder fromCache(boolean fromCache) {
            details.fromCache = fromCache;
            return this;
        }

        public LoginInfoBuilder setBindState(int bindState) {
            details.bindState = bindState;
            return this;
        }

        public LoginInfoBuilder profileData(String profileData) {
            details.profileData = profileData;
            return this;
        }

        public LoginInfoBuilder bindInfo(String bindInfo) {
            details.bindInfo = bindInfo;
            return this;
        }

        public LoginInfoBuilder createTime(long createTime) {
            details.createTime = createTime;
            return this;
        }

        public LoginInfoBuilder channel(String channel) {
            details.channel = channel;
            return this;
        }

        public LoginInfoBuilder setStatus(int status) {
            details.status = status;
            return this;
        }

        public LoginInfoBuilder setEmail(String email) {
            details.email = email;
            return this;
        }

        public LoginInfoBuilder setPhone(String phone) {
            details.phone = phone;
            return this;
        }

        public LoginInfoBuilder setSessionKey(String sessionKey) {
            details.sessionKey = sessionKey;
            return this;
        }

        public LoginInfoBuilder setTicket(String ticket) {
            details.ticket = ticket;
            return this;
        }

        public LoginInfoBuilder setDeviceId(String deviceId) {
            details.deviceId = deviceId;
            return this;
        }

        public LoginInfoBuilder setSessionId(String sessionId) {
            details.sessionId = sessionId;
            return this;
        }

        public LoginInfoBuilder setFlags(int flags) {
            details.flags = flags;
            return this;
        }

        public LoginInfoBuilder setRemark(String remark) {
            details.remark = remark;
            return this;
        }

        public LoginInfoBuilder setOptions(JSONObject options) {
            details.options = options;
            return this;
        }

        public LoginInfoBuilder setExtraInfo(String extraInfo) {
            details.extraInfo = extraInfo;
            return this;
        }

        /**
         * Replaces the account that was given to the constructor.
         */
        public LoginInfoBuilder setAccount(String account) {
            this.account = account;
            return this;
        }

        public LoginInfoBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Overwrites every detail set so far with those of from, so setters called afterwards win.
         */
        public LoginInfoBuilder copyFrom(LoginUser from) {
            details.copyDetails(from);
            return this;
        }

        /**
         * The order matters here. The details are copied before applyPreviousInfo, which sets
         * loginAccounts. resolveLoginType runs last because it reads that mask and may replace
         * loginType and selectedType.
         */
        public LoginUser build() {
            LoginUser user = new LoginUser(
                    uid,
                    token,
                    username,
                    account,
                    securityEmail,
                    hydra,
                    type,
                    bindIds,
                    availableTypes,
                    ageStatus,
                    minorStatus,
                    deviceStatus
            );
            user.quickLoginEnable = quickLoginEnable;
            user.nickname = nickname;
            user.isoCode = isoCode;
            user.isInheritLogin = inheritLogin;
            user.copyDetails(details);

            applyPreviousInfo(user);
            LoginTypeResolver.resolveLoginType(user, shouldResolve);
            return user;
        }
    }
}
