/* Stand-in for the Kakao SDK's TokenManager (not served): the token of whoever is logged in. */
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();
    private OAuthToken token;

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public OAuthToken getToken() {
        return token;
    }

    public void setToken(OAuthToken token) {
        this.token = token;
    }
}
