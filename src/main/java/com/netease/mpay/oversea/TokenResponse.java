package com.netease.mpay.oversea;

/** A browser login's start: the login code to wait on and the page that logs in. */
public class TokenResponse {
    public final String code;
    public final String url;

    public TokenResponse(String code, String url) {
        this.code = code;
        this.url = url;
    }
}
