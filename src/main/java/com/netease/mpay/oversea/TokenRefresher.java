/*
 * Re-authenticates the saved login. On ThreadUtils.runOnMain it asks ThirdApiAuth to refresh the
 * third-party credentials for loginInfo. If that succeeds and the login is refreshable, it sends a
 * REFRESH-scene login to the server with the new token. Both steps' outcomes are only logged, and
 * nothing is returned to the caller. loginWithToken chooses parameters by login type; unlisted
 * types, and GOOGLE to AMAZON types whose platform the policy lacks, send nothing.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.thirdapi.ThirdApiAuth;

import java.util.ArrayList;
import java.util.Set;

public class TokenRefresher {

    protected Activity activity;
    protected String appId;
    protected LoginUser loginInfo;

    /**
     * Stores the references only; no work happens until refresh is called.
     */
    public TokenRefresher(Activity activity, String appId, LoginUser loginInfo) {
        this.activity = activity;
        this.appId = appId;
        this.loginInfo = loginInfo;
    }

    public void refresh() {
        // A null login makes refresh return at once, before anything is posted.
        if (loginInfo == null) {
            return;
        }

        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                ThirdApiAuth.refreshAuth(activity, loginInfo, new AuthCallback() {

                    @Override
                    public void onFailure(LoginResult2 error) {
                        // A failed third-party refresh is only logged with the login type; no
                        // server login follows.
                        Logger3.logInfo("onFailed", "refresh failed:" + loginInfo.loginType.name());
                    }

                    @Override
                    public void onSuccess(String accountUserId, String accountToken, Set<String> permissions) {
                        // refreshable is checked only after the third-party refresh has succeeded,
                        // so a non-refreshable login still runs the third-party step but sends no
                        // server login.
                        if (!loginInfo.refreshable) {
                            return;
                        }

                        // All four outcomes of the server login are only logged; accountId and
                        // finished from onSuccess4 are ignored.
                        loginWithToken(accountUserId, accountToken, new ResultCallback4() {
                            @Override
                            public void onSuccess4(String accountId, AccountInfo3 accountInfo, boolean finished) {
                                Logger3.logInfo("onSuccess", "uid:" + accountInfo.userId);
                            }

                            @Override
                            public void onLogout(AlertInfo errorInfo) {
                                Logger3.logInfo("onLogout", "code:" + errorInfo.code);
                            }

                            @Override
                            public void onFailure(int code, AlertInfo errorInfo) {
                                Logger3.logInfo("onFailure", "code:" + code);
                            }

                            @Override
                            public void onException(AlertInfo errorInfo) {
                                Logger3.logInfo("onRoleError", "code:" + errorInfo.code);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Each branch builds LoginRequestParams with the saved uid, true, LoginScene.REFRESH and a
     * type-specific extra list, then starts a LoginTask with false as its fourth argument and the
     * shared callback, so at most one request runs per call. GOOGLE, FACEBOOK, TWITTER and GUEST
     * fill the second create argument; the other types pass null there and send the token only
     * through extraParams.
     */
    private void loginWithToken(String accountUserId, String accountToken, ResultCallback4 callback) {

        // GOOGLE needs both a saved GOOGLE login and the policy listing that platform; the
        // refreshed token is sent as auth_code.
        if (loginInfo.loginType.equals(LoginType.GOOGLE)
                && SdkContext.getPolicy().hasPlatform(LoginType.GOOGLE)) {
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("auth_code", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.GOOGLE,
                    accountToken,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH,
                    extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.FACEBOOK)
                && SdkContext.getPolicy().hasPlatform(LoginType.FACEBOOK)) {
            // FACEBOOK sends the user id returned by the refresh as account and the token as
            // access_token.
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("account", accountUserId));
            extraParams.add(new NamedValue("access_token", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.FACEBOOK,
                    accountToken,
                    null,
                    null,
                    loginInfo.uid,
                    true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.TWITTER)
                && SdkContext.getPolicy().hasPlatform(LoginType.TWITTER)) {
            ArrayList<NameValue> extraParams = new ArrayList<>();
            // TWITTER sends the refreshed token as auth_credential.
            extraParams.add(new NamedValue("auth_credential", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.TWITTER,
                    accountToken,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.LINE)
                && SdkContext.getPolicy().hasPlatform(LoginType.LINE)) {
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("access_token", accountToken));
            // LINE and LINE_GAME each add a fixed version string, v2.1 and v3.0, beside the access
            // token.
            extraParams.add(new NamedValue("line_ver", "v2.1"));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.LINE,
                    null,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.LINE_GAME)
                && SdkContext.getPolicy().hasPlatform(LoginType.LINE_GAME)) {
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("line_game_ver", "v3.0"));
            extraParams.add(new NamedValue("access_token", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.LINE_GAME,
                    null,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.AMAZON)
                && SdkContext.getPolicy().hasPlatform(LoginType.AMAZON)) {
            // Like the branches above, AMAZON is skipped when the policy does not list its
            // platform, and in that case the callback is never called.
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("access_token", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.AMAZON,
                    null,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.HUAWEI)) {
            ArrayList<NameValue> extraParams = new ArrayList<>();
            // HUAWEI sends the refreshed token as id_token rather than access_token.
            extraParams.add(new NamedValue("id_token", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.HUAWEI,
                    null,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.KAKAO)) {
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("access_token", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.KAKAO,
                    null,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.NAVER)) {
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("access_token", accountToken));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.NAVER,
                    null,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        } else if (loginInfo.loginType.equals(LoginType.GUEST)) {
            // GUEST ignores the refreshed token and user id and resends the saved account string;
            // with no saved account nothing is sent and the callback is never called.
            if (TextUtils.isEmpty(loginInfo.account)) {
                return;
            }
            ArrayList<NameValue> extraParams = new ArrayList<>();
            extraParams.add(new NamedValue("account", loginInfo.account));
            LoginRequestParams params = LoginRequestParams.create(
                    LoginType.GUEST,
                    loginInfo.account,
                    null,
                    null,
                    loginInfo.uid, true,
                    LoginScene.REFRESH, extraParams);
            new LoginTask(activity, appId, params, false, callback).startLogin();
        }
    }
}
