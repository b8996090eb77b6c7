/*
 * Holds a feedback upload's code and message. The error codes reuse MpayLoginCallback's values, so
 * one code can be read against either class.
 */
package com.netease.mpay.oversea;

/** The answer to a feedback upload: 0, or the login SDK's error code, with the server's message. */
public class MpayFeedbackResult {
    public static final int SUCCESS = 0;
    /**
     * Bad parameters share MpayLoginCallback.ERR_UNKNOWN, so the code alone can't tell them apart
     * from an unknown error.
     */
    public static final int ERR_INVALID_PARAMS = MpayLoginCallback.ERR_UNKNOWN;
    public static final int ERR_REQUIRE_LOGIN = MpayLoginCallback.ERR_REQUIRE_LOGIN;
    public static final int ERR_NETWORK = MpayLoginCallback.ERR_NETWORK;
    public static final int ERR_LOGIN_FAILED = MpayLoginCallback.ERR_LOGIN_FAILED;
    public static final int ERR_SERVER_ERROR = MpayLoginCallback.ERR_LOGIN_API_FAILED;

    private final int code;
    private final String message;

    public MpayFeedbackResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isOK() {
        // Only code 0 counts as success.
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
