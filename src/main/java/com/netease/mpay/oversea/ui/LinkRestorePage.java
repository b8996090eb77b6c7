/*
 * Restores a linked account without a third-party sign-in. It takes the account held by
 * LinkAccountManager and sends a LINK_RESTORE_ACCOUNT_PGS login request with the account's first
 * tag as user id, its login type code as alias type and the received email argument as auth code.
 * Every outcome ends the page through loginView.finishWithResult with the callback from the login
 * data. A success gives an event flagged as a link restore; any other outcome gives a
 * RestoreFailedEvent carrying the alert.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LinkAccountManager;
import com.netease.mpay.oversea.LoginInfo;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.ResultCallback4;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.thirdapi.LoginResult2;

import java.util.ArrayList;
import java.util.List;

public class LinkRestorePage extends LoginPresenter {

    public LinkRestorePage(Activity activity, PageNavigator session, TransmissionData.LoginData loginData, LoginResultHandler eventBus) {
        super(activity, session, LoginType.LINK_RESTORE_ACCOUNT_PGS, loginData, eventBus);
    }

    @Override
    protected void startLoginTask(String idToken, String email) {
        LoginInfo account = LinkAccountManager.getInstance().getAccount();
        // With no stored account, or an account with no tags, there is no user id to send, so the
        // page fails at once with alert code 10010 and no request is made.
        if(account == null || account.tags.isEmpty()) {
            loginView.finishWithResult(new LoginResultHandler.RestoreFailedEvent(loginData.mode, new AlertInfo(10010, "")), loginData.getCallback());
            return;
        }

        ArrayList<NameValue> params = new ArrayList<NameValue>();
        // The second argument, named email, is what goes out as auth_code; the first argument,
        // idToken, is not used by this override.
        params.add(new NamedValue("auth_code", email));
        params.add(new NamedValue("alias_type", String.valueOf(account.loginType.getCode())));
        params.add(new NamedValue("user_id", account.tags.get(0)));

        // The first tag serves both as the request's account field and as the user_id parameter
        // above.
        LoginRequestParams request = LoginRequestParams.create(LoginType.LINK_RESTORE_ACCOUNT_PGS, null, null, null, account.tags.get(0), true, loginData.mode, params);
        new LoginTask(activity, SdkContext.getInstance().getGameId(), request, false, new ResultCallback4() {
            @Override
            public void onSuccess4(String sessionId, AccountInfo3 accountInfo, boolean guest) {
                LoginResultHandler.LoginSuccessEvent event = new LoginResultHandler.LoginSuccessEvent(loginData.mode, sessionId, accountInfo);
                event.isLinkRestore = true;
                // The account's region is passed on as the restore tip carried by the success
                // event.
                event.restoreTip =  accountInfo.region;
                loginView.finishWithResult(event, loginData.getCallback());
            }

            @Override
            public void onLogout(AlertInfo error) {
                // A logout clears the policy's pending-login flag before finishing, and an empty
                // message is replaced by the localized login-expired text.
                SdkContext.getPolicy().loginPending.set(false);
                if (TextUtils.isEmpty(error.message)){
                    error.message = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_expired);
                }
                loginView.finishWithResult(new LoginResultHandler.RestoreFailedEvent(loginData.mode, error), loginData.getCallback());
            }

            @Override
            public void onFailure(int resultCode, AlertInfo error) {
              loginView.finishWithResult(new LoginResultHandler.RestoreFailedEvent(loginData.mode, error), loginData.getCallback());
            }

            @Override
            public void onException(AlertInfo exception) {
                loginView.finishWithResult(new LoginResultHandler.RestoreFailedEvent(loginData.mode, exception), loginData.getCallback());
            }
        }).execute();
    }

    /**
     * Third-party results are not mapped for this flow; an empty AlertInfo is returned for any
     * input.
     */
    @Override
    public AlertInfo buildLoginError(LoginResult2 loginResult) {
        return new AlertInfo();
    }
}
