/*
 * Carries a single token string as a BaseModel.
 */
package com.netease.mpay.oversea;

public class TokenInfo extends BaseModel {
    public String token;

    public TokenInfo(String token) {
        this.token = token;
    }
}
