/*
 * Adapts the Naver OAuthLogin SDK to the LoginApiBase contract. login configures the shared
 * OAuthLogin singleton and starts its login activity. NaverLoginHandler later turns the SDK's
 * boolean result into onSuccess or onFailed on the provider's callback. silentLogin reads the
 * access token the SDK already holds, buildParams wraps a credential as an access_token parameter,
 * and logout runs NaverLogoutTask to delete the stored token before running the caller's Runnable.
 * Every SDK access goes through OAuthLogin.getInstance(), so the configuration done in login is
 * shared state for all later calls.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.ThreadUtils;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.util.ArrayList;

public class NaverLoginProvider extends LoginApiBase {

    /**
     * Receives the SDK's completion. The context is needed because the SDK reads state, error code
     * and token per Context. The callback may be null, in which case results are only logged.
     */
    public static class NaverLoginHandler extends OAuthLoginHandler {

        Context context;
        LoginCallback callback;

        public NaverLoginHandler(LoginCallback loginCallback, Context ctx) {
            this.callback = loginCallback;
            this.context = ctx;
        }

        /**
         * On failure, a state of NEED_LOGIN or OK combined with ACTIVITY_IS_SINGLE_TASK is
         * swallowed with no callback at all. Any other failure reports the error code's ordinal
         * together with the SDK's last error description.
         */
        @Override
        public synchronized void run(boolean success) {
            Logger3.logDebug("naver result:" + success);
            if (!success) {
                try {
                    OAuthLoginState loginState = OAuthLogin.getInstance().getState(context);
                    OAuthErrorCode errorCode = OAuthLogin.getInstance().getLastErrorCode(context);
                    Logger3.logDebug("naver loginFailed:" + loginState.name() + ", errorCode:" + errorCode.getDesc());
                    if (!((OAuthLoginState.NEED_LOGIN == loginState || OAuthLoginState.OK == loginState) && OAuthErrorCode.ACTIVITY_IS_SINGLE_TASK == errorCode)) {
                        String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(context);
                        Logger3.logDebug("naver loginFailed:" + errorCode.getDesc() + ", message:" + errorDesc);
                        if (callback != null) {
                            callback.onFailed(errorCode.ordinal(), errorDesc);
                        }
                    }
                } catch (Exception e) {
                    // Reached if reading the state or error code throws, for example when either
                    // is null and name() or getDesc() fails. The caller then gets the generic code
                    // 10006 with an empty message.
                    if (null != callback) {
                        callback.onFailed(10006, "");
                    }
                }
                return;
            }
            try {
                String accessToken = OAuthLogin.getInstance().getAccessToken(context);
                Logger3.logDebug("naver loginSuccess");
                // A success signal with a null or empty token is still reported as failure 10006.
                // So onSuccess only ever sees a non-empty token, passed in the token position with
                // null openId and scopes.
                if (TextUtils.isEmpty(accessToken)) {
                    if (callback != null) {
                        callback.onFailed(10006, "");
                    }
                } else if (callback != null) {
                    callback.onSuccess(null, accessToken, null);
                }
            } catch (Exception e) {
                if (null != callback) {
                    callback.onFailed(10006, "");
                }
            }
        }
    }

    /**
     * The Boolean from logoutAndDeleteToken is not examined: onPostExecute runs the Runnable
     * whether deletion succeeded or not, and skips it only when it is null.
     */
    private static class NaverLogoutTask extends ThreadUtils<Void, Void, Boolean> {

        Activity activity;
        Runnable callback;

        public NaverLogoutTask(Activity act, Runnable callback2) {
            this.activity = act;
            this.callback = callback2;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return OAuthLogin.getInstance().logoutAndDeleteToken(activity);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Runnable runnable = callback;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.NAVER;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        // singleton
        OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
        // Restricts the SDK to a single login path: app login when the check reports true,
        // otherwise the in-app web view.
        if (GoogleLoginSupport.isNaverSearchInstalled(activity)) {
            mOAuthLoginInstance.enableNaverAppLoginOnly();
        } else {
            mOAuthLoginInstance.enableWebViewLoginOnly();
        }

        // init must run before startOauthLoginActivity. The client id, secret and name are read
        // through GoogleLoginSupport for this activity.
        OAuthLogin.getInstance().init(activity, GoogleLoginSupport.getNaverClientId(activity), GoogleLoginSupport.getNaverClientSecret(activity), GoogleLoginSupport.getNaverClientName(activity));

        // The handler captures the callback field's current value, so replacing callback after
        // this point does not redirect this login's result.
        OAuthLoginHandler mOAuthLoginHandler = new NaverLoginHandler(callback, activity);

        mOAuthLoginInstance.startOauthLoginActivity(activity, mOAuthLoginHandler);
    }

    @Override
    public void silentLogin(Activity activity) {
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                // Only reads a token the SDK has already stored. An empty or missing token fails
                // with -2 and a null message, and callback is used here without a null check.
                String accessToken = OAuthLogin.getInstance().getAccessToken(activity);

                Logger3.logDebug("silent login");
                if (!TextUtils.isEmpty(accessToken)) {
                    callback.onSuccess(null, accessToken, null);
                } else {
                    callback.onFailed(-2, null);
                }
            }
        });
    }

    @Override
    public ArrayList<NameValue> buildParams(String openId, String credential) {
        ArrayList<NameValue> values = new ArrayList<NameValue>();
        // A null credential yields an empty list; openId is never sent.
        if (credential != null) {
            values.add(new NamedValue("access_token", credential));
        }
        return values;
    }

    @Override
    public void logout(Activity activity, Runnable runnable) {
        new NaverLogoutTask(activity, runnable).execute();
    }

}
