/*
 * Runs a login that reuses a stored uid and token instead of asking for a password. The
 * constructor loads the stored record once: in bind scenes it is the quick-login account matching
 * loginData.loginName, otherwise the general saved login info. startLoginTask sends that uid,
 * token, the supported-platforms JSON and, when known, the account type through a LoginTask. Each
 * callback of that task ends the page with loginView.finishWithResult, carrying a cancel, logout
 * or success event plus the caller's callback. On success the saved login info is read again, and
 * any server message is shown in an alert before finishing, except when binding with a ticket.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.AlerterType;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginCallbackAdapter2;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.ResultCallback4;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class TokenLoginPage extends LoginPresenter {
    /**
     * Set in the constructor and replaced on success; when it is null, startLoginTask cancels
     * before any request is sent.
     */
    private LoginUser loginInfo;
    public TokenLoginPage(Activity activity, PageNavigator navigator,
                          TransmissionData.LoginData loginData, LoginResultHandler eventBus) {
        super(activity, navigator, LoginType.TOKEN, loginData, eventBus);
        loginInfo = loadLoginInfo();
    }

    /**
     * Either branch may yield null: in bind scenes when no quick-login account matches loginName,
     * otherwise when the login service has nothing saved.
     */
    private LoginUser loadLoginInfo() {
        if (LoginScene.isBindScene(loginData.mode)) {
            ServiceFactory account = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
            UserSession info = account.getQuickLoginService().getAccount(loginData.loginName);
            return info != null ? info.toLoginResult() : null;
        } else {
            return new ServiceFactory(activity, SdkContext.getInstance().getGameId()).
                    getLoginService().getLoginInfo();
        }
    }

    @Override
    public AlertInfo buildLoginError(LoginResult2 nE3LoginResult) {
        // Always an empty AlertInfo, so no result-specific error text comes from this page.
        return new AlertInfo();
    }

    public static void startTokenLogin(Activity activity,
                                       TransmissionData.LoginData data) {
        // The LoginData is a parcelable under "data" inside a Bundle, which itself goes under the
        // extra "data", so the receiving side must unwrap both levels.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        MpayLauncher.launchIntentForType(activity, 0, intent);
    }

    @Override
    protected void startLoginTask(String loginName, String password) {
        // With no stored record there is no uid or token to send, so the page finishes with a
        // cancel event and an empty AlertInfo.
        if (loginInfo == null) {
            loginView.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo()), loginData.getCallback());
            return;
        }
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NamedValue("user_id", loginInfo.uid));
        params.add(new NamedValue("token", loginInfo.token));
        params.add(new NamedValue("support_account_types", SdkContext.getPolicy().getPlatformsJson(activity)));
        // account_type is left out for UNKNOWN; otherwise the numeric code is sent as a decimal
        // string through the "" + concatenation.
        if (loginInfo.loginType != LoginType.UNKNOWN) {
            params.add(new NamedValue("account_type", "" + loginInfo.loginType.getCode()));
        }
        new LoginTask(activity, SdkContext.getInstance().getGameId(), LoginRequestParams.create(LoginType.TOKEN, null, null, null, loginInfo.uid,
                true, loginData.mode, params), false, new ResultCallback4() {
            @Override
            public void onLogout(AlertInfo errorInfo) {
                // With no record, outside auto-login the server message is replaced by the
                // unknown-type string. In auto-login, auto login is switched off and the expired
                // string is used only when the server gave no message.
                if (loginInfo == null) {
                    if(loginData.mode != LoginScene.AUTO_LOGIN){
                        errorInfo.message= ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_unknown_type);
                    }else {
                        // Clearing this shared flag makes later readers of canAutoLogin see auto
                        // login as disabled.
                        SdkContext.getPolicy().canAutoLogin.set(false);
                        if (TextUtils.isEmpty(errorInfo.message)) {
                            errorInfo.message= ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_expired);
                        }
                    }
                    loginView.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, errorInfo), loginData.getCallback());
                } else {
                    // In bind scenes the alert is suppressed, and the logout event also carries
                    // the account's type code and uid, so the receiver knows which bound account
                    // logged out.
                    if (LoginScene.isBindScene(loginData.mode)) {
                        errorInfo.alerter = AlerterType.NO_ALERTER;
                        loginView.finishWithResult(new LoginResultHandler.LogoutEvent(loginInfo.loginType.getCode(),
                                loginInfo.uid, loginData.mode, errorInfo),
                                loginData.getCallback());
                    } else {
                        // When showLoginGuide returns true the page only finishes, with no logout
                        // event sent from here; otherwise the same message rules as the no-record
                        // branch apply.
                        if (showLoginGuide(loginInfo.loginType, errorInfo)) {
                            loginView.finish();
                        } else {
                            if(loginData.mode != LoginScene.AUTO_LOGIN){
                                errorInfo.message= ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_unknown_type);
                            }else {
                                SdkContext.getPolicy().canAutoLogin.set(false);
                                if (TextUtils.isEmpty(errorInfo.message)) {
                                    errorInfo.message= ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_expired);
                                }
                            }
                            loginView.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, errorInfo), loginData.getCallback());
                        }
                    }
                }
            }

            @Override
            public void onSuccess4(final String userId, final AccountInfo3 accountInfo, boolean mustRealName) {

                // A nonempty message delays finishing until the user taps confirm. Both branches
                // then run the same steps, so a change to one must be mirrored in the other.
                if (!TextUtils.isEmpty(accountInfo.message) && LoginScene.BIND_WITH_TICKET != loginData.mode) {
                    Logger3.logDebug("onSuccess");
                    DialogHelper.DialogBuilder.createAlert(activity, accountInfo.message,
                            null, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Overwrites the field with the freshly read login info and
                                    // copies its login type into accountInfo.platform when
                                    // present.
                                    loginInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo();
                                    LoginCallbackAdapter2 callback = loginData.getCallback();
                                    if (loginInfo != null) {
                                        accountInfo.platform = loginInfo.loginType;
                                    }
                                    // onLoginInfo runs only with a callback, loginCount 0 and
                                    // status other than 2: loginCount 0 with status 1 calls it,
                                    // status 2 skips it. loginInfo may still be null here.
                                    if(callback != null && accountInfo.loginCount == 0 && accountInfo.status != 2)
                                    {
                                        callback.onLoginInfo(loginInfo);
                                    }
                                    loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode,
                                            userId, accountInfo), loginData.getCallback());
                                }
                            }).show();
                } else {
                    // Same refresh, platform copy and callback rule as in the dialog click handler
                    // above, run at once when no alert is needed.
                    loginInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo();
                    LoginCallbackAdapter2 callback = loginData.getCallback();
                    if (loginInfo != null) {
                        accountInfo.platform = loginInfo.loginType;
                    }
                    if(callback != null && accountInfo.loginCount == 0 && accountInfo.status != 2)
                    {
                        callback.onLoginInfo(loginInfo);
                    }
                    loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode,
                            userId, accountInfo), loginData.getCallback());
                }
            }

            @Override
            public void onException(AlertInfo errorInfo) {
                // Exceptions and failures both end as cancel events carrying the error info;
                // statusCode is not used.
                loginView.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode,
                        errorInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(int statusCode, AlertInfo errorInfo) {
                loginView.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode,
                        errorInfo), loginData.getCallback());
            }
        }).execute();
    }
}
