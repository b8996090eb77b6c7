/*
 * Logs in through the Kakao SDK and reports the OAuth access token to the shared callback. init
 * must run first, because it initialises the SDK with the app key. Interactive login uses the
 * KakaoTalk app when it is available and the Kakao account web flow otherwise. Silent login reuses
 * the token the SDK has stored. The token is then sent as access_token by buildParams.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.auth.model.Prompt;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.user.UserApiClient;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.NameValue;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * KakaoTalk登录API。
 */
public class KakaoLogin extends LoginApiBase {

    @Override
    public LoginApiBase init(Activity activity, LoginScene accountType) {
        // The SDK has to be initialised with the app key before any UserApiClient or TokenManager
        // call in this class.
        KakaoSdk.init(activity, GoogleLoginSupport.getKakaoAppKey(activity));
        return super.init(activity, accountType);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.KAKAO;
    }

    @Override
    public ArrayList<NameValue> buildParams(String uid, String extData) {
        ArrayList<NameValue> params = new ArrayList<>();
        if (extData != null) {
            // With extData "t1" the list is [access_token=t1]; with null extData it is empty.
            params.add(new NamedValue("access_token", extData));
        }
        return params;
    }

    @Override
    public void login(final Activity activity, boolean isAutoLogin) {

        // Prefers app-to-app login when KakaoTalk can handle it, and otherwise falls back to
        // account login.
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity)) {
            UserApiClient.getInstance().loginWithKakaoTalk(activity, new Function2<OAuthToken, Throwable, Unit>() {
                @Override
                public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                    // The Throwable argument does not decide the outcome; only the presence of a
                    // non-empty access token does.
                    Logger3.logDebug("kakaoLogin：" + (oAuthToken != null));
                    String token;
                    if (oAuthToken != null) {
                        token = oAuthToken.getAccessToken();
                    } else {
                        token = null;
                    }
                    // A missing token object and an empty token both end in failure -3, and
                    // success carries no uid or permissions.
                    if (TextUtils.isEmpty(token)) {
                        callback.onFailed(-3, "token is null");
                    } else {
                        callback.onSuccess(null, token, null);
                    }
                    return null;
                }
            });
        } else {
            UserApiClient.getInstance().loginWithKakaoAccount(activity
                    , Arrays.asList(Prompt.LOGIN)
                    , new Function2<OAuthToken, Throwable, Unit>() {
                        @Override
                        public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                            Logger3.logDebug("kakaoLogin：" + (oAuthToken != null));
                            String token;
                            if (oAuthToken != null) {
                                token = oAuthToken.getAccessToken();
                            } else {
                                token = null;
                            }
                            if (TextUtils.isEmpty(token)) {
                                callback.onFailed(-3, "token is null");
                            } else {
                                callback.onSuccess(null, token, null);
                            }
                            return null;
                        }
                    });
        }
    }

    @Override
    public void runIfNotNull(Activity activity, final Runnable onDone) {
        // onDone runs once logout completes, whatever Throwable is passed, so a failed logout
        // still continues the caller's flow.
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                if (onDone != null) {
                    onDone.run();
                }
                return null;
            }
        });
    }

    @Override
    public void silentLogin(Activity activity) {
        // Reads the token the SDK already holds and answers synchronously on the calling thread.
        OAuthToken oAuthToken = TokenManager.getInstance().getToken();
        String token;
        if (oAuthToken != null) {
            token = oAuthToken.getAccessToken();
        } else {
            token = null;
        }
        // With no stored token, or an empty one, the result is failure -3, the same outcome as an
        // interactive login that yields no token.
        if (TextUtils.isEmpty(token)) {
            callback.onFailed(-3, "token is null");
        } else {
            callback.onSuccess(null, token, null);
        }

    }

}
