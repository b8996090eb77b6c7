package com.netease.mpay.oversea.thirdapi;

/** Google sign-in as the login screens use it, with the SDK's own error codes for Play services' states. */
public class GoogleApi extends GoogleLogin {
    /** Play services missing or invalid (1, 9): 10007; outdated (2): 10008; disabled (3): 10009; else the code. */
    public static int getErrorCode(LoginResult2 result) {
        int code = result == null || result.code == null ? -1 : result.code;
        switch (code) {
            case 1:
            case 9:
                return 10007;
            case 2:
                return 10008;
            case 3:
                return 10009;
            default:
                return code;
        }
    }
}
