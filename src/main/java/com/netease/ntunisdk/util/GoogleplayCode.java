/*
 * Pairs each answer with a numeric code and a message: 0 for success, 1 for an unknown method id,
 * 2 for bad JSON and 10000 for anything else.
 */
package com.netease.ntunisdk.util;

/**
 * The answer codes of the google_play channel's extendFunc methods
 */
public enum GoogleplayCode {
    SUCCESS(0, "succ"),
    NO_EXIST_METHOD(1, "methodId not exist"),
    JSON_ERROR(2, "json error"),
    UNKNOWN_ERROR(10000, "unknown error");

    private final int code;
    private final String msg;

    GoogleplayCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
