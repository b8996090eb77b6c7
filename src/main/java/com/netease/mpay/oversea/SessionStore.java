/*
 * Holds per-session account fields and tokens. The token tracks whether it has been read, so the
 * clear methods drop it only after a getToken call.
 */
package com.netease.mpay.oversea;

public class SessionStore {
    public String accessToken;
    public String refreshToken;
    private String token;
    private boolean tokenRead = false;
    public String isoCode;
    public String birthday;
    public String accountName;
    public String userId;

    public void reset() {
        isoCode = null;
        birthday = null;
    }

    public String getToken() {
        // The flag is never reset, so after one read every later clear drops the token, including
        // one stored afterwards by setToken.
        tokenRead = true;
        return token;
    }

    public void clearTokens() {
        accessToken = null;
        refreshToken = null;
    }

    public void clearTokenIfRead() {
        if (tokenRead) {
            this.token = null;
        }
        clearTokens();
    }

    public void releaseTokenIfRead() {
        if (tokenRead) {
            this.token = null;
        }
        clearTokens();
    }

    public void setToken(String token) {
        this.token = token;
    }
}
