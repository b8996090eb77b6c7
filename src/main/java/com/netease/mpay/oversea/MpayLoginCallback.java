package com.netease.mpay.oversea;

/**
 * Callback for main login procedure.
 */
public interface MpayLoginCallback extends Callback<String> {
    int ERR_CANCEL = 1000;
    int ERR_NETWORK = 1001;

    /**
     * Failed, but not caused by cancel nor network errors.
     */
    int ERR_LOGIN_FAILED = 1002;
    /**
     * Login api failure.
     */
    int ERR_LOGIN_API_FAILED = 1003;

    int CLOSE_USER_CENTER = 1004;
    int ERR_UNKNOWN = 1005;
    int ERR_REQUIRE_LOGIN = 1006;
    /**
     * 事件被风控策略命中而中止
     */
    int ERR_ACTION_BAN = 1007;

    int ENTER_GREEN_GAME = 1008;

    int ERROR_LVU = 1009;

    int ERROR_LVU_REGISTERED = 1010;

    // callers' codes for: the user logged out, no account link for the channel, a login type not offered, nothing to restore
    int ERR_LOGOUT = 1011;
    int ERR_NOT_SUPPORT_LINK = 1012;
    int ERR_NOT_SUPPORT_TYPE = 1013;
    int ERR_NO_ACCOUNTS = 1014;



    /**
     * Codes 1000 to 1014 are already taken in this interface. A new code must not reuse one of
     * them, because callers switch on the value.
     */
    void onFailure(int code, String message, int loginTypeCode);

    void onLoginSuccess(User user);

    void onDialogFinish(User user);

    void onUserLogout();
}
