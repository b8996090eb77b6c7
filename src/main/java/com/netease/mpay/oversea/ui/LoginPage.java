/*
 * Drives a web login. It builds the address the WebPageView loads, maps web error codes to
 * outcomes on the inherited state callback, and turns a returned AccountInfo3 into a saved
 * LoginUser. The success path runs handleLoginResult, which may go through a registration page for
 * status 300. It then runs proceedLogin, requestAccount and checkGuestThenLogin, and ends in
 * completeLogin, which finishes through loginView with a success event or passes the result to
 * state. Callers must call setView before createView, and most other methods do nothing while view
 * is null.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.AccountInfo2;
import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AccountLoginTask4;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.BaseLoginHandler;
import com.netease.mpay.oversea.Callback;
import com.netease.mpay.oversea.DefaultThirdPartyApi;
import com.netease.mpay.oversea.DeviceManager;
import com.netease.mpay.oversea.ErrorCodes;
import com.netease.mpay.oversea.LoginCallbackAdapter;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginUrlBuilder;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MinorStatusInfo;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.NtPassportWebLogin;
import com.netease.mpay.oversea.PageFactory;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.PnLoginApi;
import com.netease.mpay.oversea.PsnThirdPartyProvider;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SerializedBundle;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.SteamThirdPartyApi;
import com.netease.mpay.oversea.UnknownChannelApi;
import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;
import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.widget.DialogHelper;

public class LoginPage extends LoginPresenter implements Callback<String> {
    private WebPageView view;

    public LoginPage(Activity activity, PageNavigator session,
            LoginType loginType, TransmissionData.LoginData loginData,
            LoginResultHandler loginView) {
        super(activity, session, loginType, loginData, loginView);
        // cacheKey is the game id and scopes the stored-login and device lookups below.
        this.cacheKey = SdkContext.getInstance().getGameId();
    }

    @Override
    public void onLoginCancel() {
        if (this.view != null) {
            this.view.notifyClose();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.view == null) {
            return;
        }
        if (!this.view.goBackIfPossible()) {
            this.view.notifyClose();
        }
    }

    /**
     * Chooses the login backend by loginType. Both passport types share one implementation, and
     * any type not listed gets UnknownChannelApi.
     */
    @Override
    protected LoginApiBase createApiManager() {
        switch (loginType) {
            case STEAM:
                return new SteamThirdPartyApi();
            case PSN:
                return new PsnThirdPartyProvider();
            case INHERIT:
                return new DefaultThirdPartyApi();
            case NT_PASSPORT_UPDATE:
            case NT_PASSPORT_WEB:
                return new NtPassportWebLogin();
                case PN:
                    return new PnLoginApi();
            default:
                return new UnknownChannelApi();
        }
    }

    @Override
    protected boolean isLoginWithSavedAccount() {
        return false;
    }

    public void showLoading() {
        if (this.view != null) {
            this.view.showProgress();
        }
    }

    public View getView() {
        if (this.view != null) {
            return this.view.getContentView();
        }
        return null;
    }

    /**
     * Returns the address to load, or null. For a known login type it gathers the ids below and
     * builds the address through LoginUrlFactory. For UNKNOWN it returns loginData.accountId when
     * that is non-empty, and null otherwise, which createView treats as fatal.
     */
    protected String buildLoginUrl() {
        String fileName = null;
        String clientId = null;
        String accessToken = null;
        String clientIdForCommon = null;

        // The stored login is read only once and kept in savedAccount for later steps, such as the
        // token wipe in onLoginCallback.
        if (savedAccount == null) {
            savedAccount = new ServiceFactory(activity,cacheKey).getLoginService()
                    .getCurrentLogin();
        }

        if (loginType != LoginType.UNKNOWN) {
            // Account scenes take their ids from the quick-login record named by
            // loginData.loginName. Only QUICK_LOGIN_BIND also sends the token and the common
            // client id, so a plain account scene sends just clientId.
            if (LoginScene.isAccountScene(loginData.mode)) {
                UserSession session = new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                        .getQuickLoginService()
                        .getAccount(loginData.loginName);
                clientId = session != null ? session.sdkUid : null;
                if (LoginScene.QUICK_LOGIN_BIND == loginData.mode) {
                    clientIdForCommon = session != null ? session.sdkUid
                            : null;
                    accessToken = session != null ? session.sdkToken : null;
                }
            } else if (savedAccount != null) {
                clientId = savedAccount.clientId;
                // Only these three bind or upgrade scenes send the saved access token; other
                // scenes send the client id alone.
                if (LoginScene.BIND_USER == loginData.mode
                        || LoginScene.API_BIND == loginData.mode
                        || LoginScene.PASSPORT_ANONYMOUS_UPDATE == loginData.mode) {
                    clientIdForCommon = clientId;
                    accessToken = savedAccount.accessToken;
                }
            }

            SerializedBundle deviceInfo = new ServiceFactory(activity,cacheKey)
                    .getDeviceService().getDevice();
            // A missing device record sends an empty session id instead of failing.
            fileName = LoginUrlBuilder.LoginUrlFactory.buildUrl(activity, cacheKey,
                    deviceInfo != null ? deviceInfo.sessionId : "", clientId,
                    clientIdForCommon, accessToken, loginData.mode, loginType);
        } else if (loginData != null && !TextUtils.isEmpty(loginData.accountId)) {
            fileName = loginData.accountId;
        }

        return fileName;
    }

    public void startWeb() {
        if (this.view != null) {
            this.view.requestWebFocus();
        }
    }

    public void stopWeb() {
        if (this.view != null) {
            this.view.startLoad();
        }
    }

    public void setView(WebPageView view) {
        this.view = view;
    }

    public View createView(int layoutId, ViewGroup parent, WebPageView.LoginCallback callback) {
        String loginResource = buildLoginUrl();
        Logger3.logDebug("url:" + loginResource);

        // With no address or no view, the login ends at once with a close event and the handler
        // finishes. The method returns null, so the controller also reports a failed start.
        if (TextUtils.isEmpty(loginResource) || this.view == null) {
            this.loginView.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
            this.loginView.finish();
            return null;
        }

        // Tracing starts only for traced scenes. The matching traceGetTokenDone calls come later,
        // in onLoginCallback or proceedLogin.
        if (loginType != null && LoginScene.isTracedScene(loginData.mode)) {
            Monitor.getInstance().traceGetTokenStart(loginData.mode.name(),
                    loginType.getName(), true);
        }
        this.view.setUrl(loginResource);
        this.view.setCallback(callback);
        return this.view.createView(layoutId, parent);
    }

    @Override
    public void startLoginTask(String runningLoginTaskId, String runningLoginTaskShortId) {
        if (this.view != null) {
            this.view.startLoad();
        }
    }

    @Override
    public void onLoginCallback(int errorCode, AlertInfo alert) {
        // Errors fall into three groups. Codes accepted by isErrorCode100Or2002 log the user out,
        // and those accepted by isErrorCode2003Or2006Or2008 go to onException. Everything else is
        // a failure. Each group first traces the same done event, with 10 and the raw code.
        if (ErrorCodes.isErrorCode100Or2002(errorCode)) {
            if (this.savedAccount != null&& !LoginScene.isAccountScene(this.loginData.mode)) {
                // Clears both the in-memory token and the stored one outside account scenes, so a
                // later buildLoginUrl in a bind scene does not resend it.
                this.savedAccount.accessToken = null;
                new ServiceFactory(activity,
                        SdkContext.getInstance().getGameId()).getLoginService()
                        .wipeLoginToken();
            }
            if (loginType != null && LoginScene.isTracedScene(loginData.mode)) {
                Monitor.getInstance()
                        .traceGetTokenDone(
                                loginData.mode.name(),
                                loginType.getName(),
                                "",
                                10,
                                errorCode,
                                true);
            }
            this.state.onLogout(alert);
            return;
        } else if (ErrorCodes.isErrorCode2003Or2006Or2008(errorCode)) {
            if (loginType != null && LoginScene.isTracedScene(loginData.mode)) {
                Monitor.getInstance()
                        .traceGetTokenDone(
                                loginData.mode.name(),
                                loginType.getName(),
                                "",
                                10,
                                errorCode,
                                true);
            }
            this.state.onException(alert);
            return;
        }
        if (loginType != null && LoginScene.isTracedScene(loginData.mode)) {
            Monitor.getInstance()
                    .traceGetTokenDone(loginData.mode.name(),
                            loginType.getName(), "", 10, errorCode, true);
        }
        // Inherit, dynamic web and second-password scenes always fail with 10003 and an empty
        // alert, dropping the original code. Other scenes translate the code through
        // ErrorCodes.toErrorCode and keep the alert.
        if (this.loginData != null
                && (this.loginData.mode == LoginScene.INHERIT_LOGIN
                || this.loginData.mode == LoginScene.DYNAMIC_WEB || this.loginData.mode == LoginScene.SET_SECOND_PWD)) {
            this.state.onFailure(10003, new AlertInfo(10003, ""));
            return;
        }
        this.state.onFailure(ErrorCodes.toErrorCode(errorCode), alert);
    }

    public void proceedLogin(final AccountInfo3 accountInfo) {
        // Bind scenes other than BIND_RESET_PWD mark a bind as pending in the policy before
        // anything is saved.
        if (LoginScene.isBindScene(loginData.mode)
                && loginData.mode != LoginScene.BIND_RESET_PWD) {
            SdkContext.getPolicy().setBindPending(true);
        }
        LoginType loginType = this.loginType;
        // When the server lists login types and the page's own type is not among them, the first
        // listed type decides the guest flag. For example, a PN page given [GUEST] treats the
        // login as a guest. The LoginUser itself is still built with this.loginType.
        if (accountInfo.loginTypes != null && !accountInfo.loginTypes.isEmpty()
                && !accountInfo.loginTypes.contains(loginType)) {
            loginType = accountInfo.loginTypes.get(0);
        }
        // platform defaults to the page's type here, and completeLogin later overwrites it with
        // the LoginUser's type.
        if (accountInfo.platform == null) {
            accountInfo.platform = this.loginType;
        }
        boolean guest = LoginType.GUEST == loginType;

        final LoginUser loginInfo = new LoginUser.LoginInfoBuilder(
                accountInfo.userId, accountInfo.nickname, accountInfo.sessionId,
                accountInfo.token, this.loginType, accountInfo.extra,
                accountInfo.loginTypes, accountInfo.verified)
                .setPreviousInfo(savedAccount)
                .guestFlag(accountInfo.guestFlag)
                .loginFlag(accountInfo.loginFlag)
                .setMinorStatus(accountInfo.errorCode)
                .fromCache(accountInfo.fromCache).setBindSource(loginData.mode).build();
        SdkContext.getPolicy().setPlatform(loginInfo.loginType);

        requestAccount(accountInfo, guest, loginInfo);
        // Success is traced with zeros right after requestAccount starts, without waiting for the
        // account request to finish.
        if (this.loginType != null && LoginScene.isTracedScene(loginData.mode))
            Monitor.getInstance().traceGetTokenDone(loginData.mode.name(),
                    this.loginType.getName(), "", 0, 0, true);
    }

    /**
     * 登录结果返回后的流程：保存登录信息并请求账号信息
     */
    private void requestAccount(final AccountInfo3 accountInfo, final boolean guest,
            final LoginUser inputLoginInfo) {
        // The login is saved before the account request, so it stays saved even if that request
        // fails.
        new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                .getLoginService().saveLogin(inputLoginInfo);
        new AccountLoginTask4(activity, SdkContext.getInstance().getGameId(),
                loginData.mode, inputLoginInfo.clientId,
                inputLoginInfo.accessToken, inputLoginInfo.loginType,
                false,
                new BaseLoginHandler<AccountInfo2>(activity,
                        SdkContext.getInstance().getGameId(),
                        loginData.mode) {
                    // Only success stores the account in the policy and fills ticket from the
                    // token for this page's type. Every other outcome still goes on to
                    // checkGuestThenLogin, so a failed account lookup never stops the login.
                    @Override
                    public void onSuccess(AccountInfo2 accountInfo2) {
                        SdkContext
                                .getPolicy()
                                .putAccount(
                                        inputLoginInfo.clientId,
                                        accountInfo2);
                        inputLoginInfo.ticket = accountInfo2.getToken(LoginPage.this.loginType);
                        checkGuestThenLogin(inputLoginInfo, accountInfo, guest);
                    }

                    @Override
                    public void onErrorCode(int errorCode, AlertInfo alert) {
                        checkGuestThenLogin(inputLoginInfo, accountInfo, guest);
                    }

                    @Override
                    public void onFailure(AlertInfo alert) {
                        checkGuestThenLogin(inputLoginInfo, accountInfo, guest);
                    }

                    @Override
                    public void onLoginDone(String userId,
                            AccountInfo3 result4) {
                        checkGuestThenLogin(inputLoginInfo, accountInfo, guest);
                    }

                    @Override
                    public void onSuccess2(
                            AlertInfo alert) {
                        checkGuestThenLogin(inputLoginInfo, accountInfo, guest);
                    }

                })
                .start();
    }

    /**
     * 验证是否展示游客登录模式弹窗
     */
    private void checkGuestThenLogin(LoginUser inputLoginInfo, final AccountInfo3 accountInfo, final boolean guest) {
        // The permission page is shown only when the login is not known to be a non-guest and the
        // policy still needs storage permission. Its result, granted or not, continues the login
        // the same way.
        if ((inputLoginInfo != null && inputLoginInfo.loginType != LoginType.GUEST)
                || !SdkContext.getPolicy().needsStoragePermission(activity)) {
            completeLogin(accountInfo, guest, inputLoginInfo);
        } else {
            PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                @Override
                public void onResult(boolean success) {
                    completeLogin(accountInfo, guest, inputLoginInfo);
                }
            });
        }
    }

    /**
     * 完成登录后的流程
     */
    private void completeLogin(AccountInfo3 accountInfo, boolean guest, LoginUser inputLoginInfo) {
        // guideShown is inherited, and the login is saved here only when it is false. The branch
        // below saves whenever loginData is set.
        if (!guideShown) {
            new ServiceFactory(activity,
                    SdkContext.getInstance().getGameId()).getLoginService()
                    .saveLogin(inputLoginInfo);
        }
        accountInfo.platform = inputLoginInfo.loginType;
        final SerializedBundle device = DeviceManager.getInstance(activity, SdkContext.getInstance().getGameId()).getDevice();
        if (this.loginData != null) {
            new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                    .getLoginService().saveLogin(inputLoginInfo);
            // INHERIT logins wait for the user to dismiss a success dialog before finishing, and
            // other types finish with a success event at once. Without loginData, the result goes
            // to state instead, along with the guest flag.
            if (LoginType.INHERIT == this.loginType) {
                showInheritDialog(accountInfo, device);
            } else {
                this.loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode,
                                device != null ? device.sessionId : "", accountInfo),
                        this.loginData.getCallback());
            }
        } else {
            this.state.onSuccess4(device != null ? device.sessionId : "", accountInfo,
                    guest);
        }
    }

    private void showInheritDialog(final AccountInfo3 resultAccountInfo, final SerializedBundle serializedBundle) {
        String successMessage = ResourceUtil.getString(this.activity,
                R.string.netease_mpay_oversea__inherit_login_success);
        // A guest result adds a second line of bind tips to the success message.
        if (LoginType.GUEST == resultAccountInfo.platform) {
            successMessage += "\n"
                    + ResourceUtil.getString(
                            this.activity,
                            R.string.netease_mpay_oversea__login_guest_bind_tips);
        }
        final DialogHelper dialogBuilder = DialogHelper.DialogBuilder
                .createSingleButtonDialog(this.activity, successMessage,
                        ResourceUtil.getString(this.activity,
                                R.string.netease_mpay_oversea__confirm_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The success event is sent only from this button, the single
                                // button of the dialog.
                                loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode,
                                                serializedBundle != null ? serializedBundle.sessionId : "",
                                                resultAccountInfo), loginData.getCallback());
                            }
                        }
                );
        dialogBuilder.show();
    }

    @Override
    public void onFinish(String arg0) {
        // The close event's flag is true when the policy holds a non-empty pending finish value.
        this.loginView.finishWithResult(new LoginResultHandler.CloseViewEvent(!TextUtils.isEmpty(
                SdkContext.getPolicy().getPendingFinish())),
                this.loginData.getCallback());
    }


    public void handleLoginResult(final AccountInfo3 accountInfo) {
        // Registers the account with the policy before either branch, so it is set even if
        // registration later fails.
        SdkContext.getPolicy().setListener(accountInfo);

        if (accountInfo.errorCode ==300) {
            // status 300 opens the LVU registration page first; its result resumes the login
            MpayLauncher.openFlowType33(activity, PageFactory.getPageName(300), new TransmissionData.LoginData(LoginScene.LOGIN_REGISTER_LVU, new LoginCallbackAdapter() {
                @Override
                public void onResult(String s, String s1, MinorStatusInfo minorStatusInfo) {
                    SdkContext.getPolicy().getStats().isoCode = s1;
                    SdkContext.getPolicy().getStats().birthday = s;
                    if(minorStatusInfo == null){
                        onLoginCallback(10001, new AlertInfo(10001, ""));
                        return;
                    }
                    accountInfo.errorCode = minorStatusInfo.minorStatus;
                    accountInfo.message = minorStatusInfo.isoCode;
                    proceedLogin(accountInfo);
                }

                @Override
                public void onFailure(int i, String s, int i1) {
                    // A registration failure goes through onLoginCallback, so it gets the same
                    // error grouping and tracing as web errors.
                    onLoginCallback(i, new AlertInfo(i, s));
                }
            }).setAllowAccountSwitch(true));
        } else {
            proceedLogin(accountInfo);
        }
    }
}
