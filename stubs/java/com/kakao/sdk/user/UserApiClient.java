/*
 * Stand-in for the Kakao SDK's UserApiClient (not served): KakaoTalk is not installed, and a login is cancelled
 * unless a test sets the account that logs in.
 */
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.auth.model.Prompt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient INSTANCE = new UserApiClient();
    private OAuthToken next;

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /** A test's own call: the token of the next login (null: the user cancels). */
    public void setNextLogin(OAuthToken token) {
        next = token;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        loginWithKakaoAccount(context, null, callback);
    }

    public void loginWithKakaoAccount(Context context, List<Prompt> prompts, Function2<OAuthToken, Throwable, Unit> callback) {
        TokenManager.getInstance().setToken(next);
        callback.invoke(next, next == null ? new IllegalStateException("user cancelled") : null);
    }

    public void logout(Function1<Throwable, Unit> callback) {
        TokenManager.getInstance().setToken(null);
        callback.invoke(null);
    }
}
