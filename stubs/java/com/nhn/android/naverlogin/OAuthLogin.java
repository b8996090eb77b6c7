/* Stand-in for Naver Login (not served): the login screen is cancelled unless a test sets the next token. */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    private String next, token;
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    /** A test's own call: the token of the next login (null: the user cancels). */
    public void setNextLogin(String accessToken) {
        next = accessToken;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void enableNaverAppLoginOnly() {
    }

    public void enableWebViewLoginOnly() {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        token = next;
        lastError = token == null ? OAuthErrorCode.USER_CANCEL : OAuthErrorCode.NONE;
        handler.run(token != null);
    }

    public String getAccessToken(Context context) {
        return token;
    }

    public OAuthLoginState getState(Context context) {
        return token != null ? OAuthLoginState.OK : OAuthLoginState.NEED_LOGIN;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        return lastError.name();
    }

    public boolean logoutAndDeleteToken(Context context) {
        token = null;
        return true;
    }
}
