/*
 * Plain data holder for a signed-in user: int constants naming login types, and public fields
 * filled by the constructor.
 */
package com.netease.mpay.oversea;

/**
 * 用户
 */
public class User {
    /**
     * 未知。
     */
    public static final int LOGIN_TYPE_UNKNOWN = 0;

    /**
     * 游客登录。
     */
    public static final int LOGIN_TYPE_GUEST = 1;

    /**
     * Game Center登录。
     */
    public static final int LOGIN_TYPE_GAMECENTER = 2;

    /**
     * Google Play登录。
     */
    public static final int LOGIN_TYPE_GOOGLE = 3;

    /**
     * FaceBook登录。
     */
    public static final int LOGIN_TYPE_FACEBOOK = 4;

    /**
     * Twitter登录。
     */
    public static final int LOGIN_TYPE_TWITTER = 5;

    /**
     * DMM登录。
     */
    public static final int LOGIN_TYPE_DMM = 6;

    /**
     * Steam登录。
     */
    public static final int LOGIN_TYPE_STEAM = 7;

    /**
     * Amazon登录。
     */
    public static final int LOGIN_TYPE_AMAZON = 8;

    /**
     * Line登录
     */
    public static final int LOGIN_TYPE_LINE = 9;

    /**
     * Line Game登录
     */
    public static final int LOGIN_TYPE_LINE_GAME = 10;

    /**
     * PSN登录
     */
    public static final int LOGIN_TYPE_PSN = 11;

    /**
     * Nintendo登录
     */
    public static final int LOGIN_TYPE_NINTENDO = 13;

    /**
     * WeChat登录
     */
    public static final int LOGIN_TYPE_WECHAT = 14;

    /**
     * Sign in with Apple登录
     */
    public static final int LOGIN_TYPE_SIWA = 16;

    /**
     * VK登录
     */
    public static final int LOGIN_TYPE_VK = 17;

    /**
     * Huawei登录
     */
    public static final int LOGIN_TYPE_HUAWEI = 18;

    /**
     * KaKao登录
     */
    public static final int LOGIN_TYPE_KAKAO = 19;

    /**
     * Naver登录
     */
    public static final int LOGIN_TYPE_NAVER = 20;

    /**
     * The numbering has gaps: 12 and 15 are not assigned above, and 26 and 27 are not assigned
     * below.
     */
    public static final int LOGIN_TYPE_HYDRA_EMAIL = 21;  //Hydra邮箱登录
    public static final int LOGIN_TYPE_EMAIL = 22;  //邮箱登录
    public static final int LOGIN_TYPE_TIKTOK = 23; //TikTok登录
    public static final int LOGIN_TYPE_DISCORD = 24; //Discord登录
    public static final int LOGIN_TYPE_PASSPORT = 25; //Passport登录
    public static final int LOGIN_TYPE_ENYI_PASSPORT = 28; //Enyi Passport登录
    public static final int LOGIN_TYPE_LY_PASSPORT = 29; //LY Passport登录
    public static final int LOGIN_TYPE_PN = 30; //PN登录

    /**
     * 用户身份ID
     */
    public String uid;

    /**
     * 游戏会话ID
     */
    public String token;

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * 设备标识
     */
    public String deviceId;


    /**
     * 已绑定的登录类型
     */
    public int[] boundTypes;

    /**
     * 用户登录类型
     */
    public int loginType;

    /**
     * 安全邮箱
     */
    public String securityEmail;

    /**
     * 未成年状态
     */
    public int minorStatus;

    /**
     * 地区
     */
    public String region;

    /**
     * 已绑定渠道的id
     */
    public String boundIds;

    /**
     * The argument order differs from the field order: loginType comes before deviceId, and
     * mUserSource fills region. boundTypes keeps the caller's array reference, so later changes to
     * that array show through this object.
     */
    public User(String uid, String token, String nickName, int loginType, String deviceId, String securityEmail, int minorStatus,  String mUserSource, int[] boundTypes, String boundIds) {
        this.uid = uid;
        this.token = token;
        this.nickName = nickName;
        this.deviceId = deviceId;
        this.boundTypes = boundTypes;
        this.loginType = loginType;
        this.securityEmail = securityEmail;
        this.minorStatus =  minorStatus;
        this.region = mUserSource;
        this.boundIds = boundIds;
    }
}
