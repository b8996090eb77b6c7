/*
 * Refreshes the logged-in user by running a token login in the refresh scene and reporting the
 * outcome through a RefreshCallback. The constructor captures the current login for the SDK's game
 * id. refresh sends that login's session token plus user id, token and, when known, the account
 * type. On success it re-reads the current login to fill in the platform and stored nickname of
 * the User it returns. Logout goes to onLogout; failures and exceptions go to onFailure, as does
 * having no captured login.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.ArrayList;

public class UserRefresher {
    protected LoginUser userInfo;
    protected Activity activity;

    public UserRefresher(Activity activity) {
        this.activity = activity;
        ServiceFactory p = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
        userInfo = p.getLoginService().getCurrentLogin();
    }

    /**
     * The callback may be null, in which case every outcome is dropped.
     */
    public void refresh(RefreshCallback callback) {
        if (userInfo == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NamedValue("user_id", userInfo.uid));
        params.add(new NamedValue("token", userInfo.token));
        // account_type is sent only for a known login type.
        if (userInfo.loginType != LoginType.UNKNOWN) {
            params.add(new NamedValue("account_type", userInfo.loginType.getCode() + ""));
        }
        new LoginTask(activity, SdkContext.getInstance().getGameId(), LoginRequestParams.create(
                LoginType.TOKEN,
                userInfo.sessionToken,
                null,
                null,
                null,
                true,
                LoginScene.REFRESH,
                params),
                false,
                new ResultCallback4() {
            @Override
            public void onSuccess4(String name, AccountInfo3 loginInfo, boolean zeroRate) {
                // userInfo is replaced with the login read after the refresh, which later refresh
                // calls also use.
                ServiceFactory p = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
                userInfo = p.getLoginService().getCurrentLogin();
                if (userInfo != null) {
                    // The stored login type overrides the platform in the server reply; if no
                    // login is found, the reply's platform and a null stored nickname are used.
                    loginInfo.platform = userInfo.loginType;
                }
                if (callback != null) {
                    User u = new User(loginInfo.userId, loginInfo.nickname,
                            userInfo != null ? userInfo.nickname : null,
                            loginInfo.platform.getCode(),
                            name,
                            loginInfo.avatar,
                            loginInfo.errorCode,
                            String.valueOf(loginInfo.type),
                            LoginType.toCodeArray(loginInfo.loginTypes),
                            loginInfo.extra);
                    callback.onSuccess(u);
                }
            }

            @Override
            public void onLogout(AlertInfo e) {
                if (callback != null) {
                    callback.onLogout();
                }
            }

            @Override
            public void onFailure(int errorCode, AlertInfo e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onException(AlertInfo rawException) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }).execute();
    }
}
