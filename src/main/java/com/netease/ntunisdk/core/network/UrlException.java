package com.netease.ntunisdk.core.network;

/**
 * A failed fetch: 1 bad url, 2 connect, 3 timeout, 4 read, 5 bad method, 6 write, 9 other
 */
public class UrlException extends Exception {
    private final int code;
    private final String msg;

    public UrlException(int code, String msg) {
        super(msg);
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
