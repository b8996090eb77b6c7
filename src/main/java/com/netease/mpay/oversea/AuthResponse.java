package com.netease.mpay.oversea;

/** The payment wall's answer to an order: the token its page opens with. */
public class AuthResponse {
    public final String token;

    public AuthResponse(String token) {
        this.token = token;
    }
}
