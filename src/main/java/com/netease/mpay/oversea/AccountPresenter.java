/*
 * Drives the account screen that opens over the game. onCreate reads the LoginData parcel and the
 * requested tab and sub-page from the launching intent, and stops early in several policy cases.
 * It then loads the current login and derives the flags isNtPassport, isPassportUpdate and
 * isNewAccount. A guest asking for restore_account is verified through LoginFlow first; any other
 * launch goes straight to initViews. initViews shows a loading page and calls loadData, which
 * fills the navigator's page map from a PlatformConfig and hands off to showUpgradeDialog. That
 * method picks a passport upgrade prompt, the bind page (through selectTab) or a direct login
 * flow, while page events arrive through accept and exits report to the caller via
 * eventBus.finishWithResult.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mpay.oversea.ui.BaseUiHandler;
import com.netease.mpay.oversea.ui.EmailLoginPage;
import com.netease.mpay.oversea.ui.LoginFlow;
import com.netease.mpay.oversea.ui.LoginPresenter;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.NtPassportLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.HashMap;

public class AccountPresenter extends BaseUiHandler {
    /**
     * Starts with the tab and sub-page named in the intent; loadData later adds the PlatformConfig
     * and page map, and selectTab rewrites both names when the requested page can't be shown.
     */
    private PageState navigationState;
    /**
     * Read from the intent's "data" bundle; a null value ends onCreate at once, and the later
     * methods read it without null checks.
     */
    protected TransmissionData.LoginData loginData;

    /**
     * Current login from the login service; null when there is none, which many branches below
     * test before use.
     */
    private LoginUser accountInfo;
    /**
     * True when the current login already lists NT_PASSPORT and no passport update is pending; it
     * makes showUpgradeDialog go straight to the bind page and keeps initViews from forcing a
     * standalone loading page.
     */
    private boolean isNtPassport;
    /**
     * Taken from the policy's AccountInfo2 for this uid; set in onCreate and set again in
     * loadData's task path once the config has arrived.
     */
    private boolean isPassportUpdate;
    private boolean firstLoad = true;
    /**
     * True only when a login exists with both a uid and a token; selectTab passes it to canOpen
     * and, when it is false, falls back to the switch page rather than home.
     */
    private boolean hasValidSession = false;

    private String userId;
    private String sessionToken;
    /**
     * True when the login has no bind token and is not an NT passport; loadData uses it to install
     * the safe-mail setting flow instead of the inherit-verify flow under "setting".
     */
    boolean isNewAccount = false;

    public AccountPresenter(Activity activity) {
        super(activity);
        // The shared page navigator used by accept, selectTab and the login pages started here; it
        // is released in onDestroy.
        this.session = PageNavigator.createUcNavigator(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts from a closed SessionManager3 session; each LoginFlow callback below closes it
        // again whatever the outcome.
        SessionManager3.getInstance().closeSession();
        navigationState = new PageState();
        Intent intent = activity.getIntent();
        // A missing "data" bundle makes getBundleExtra return null and the chained call throw; the
        // exception is logged and loginData stays null, which the check below handles.
        try {
            loginData = (TransmissionData.LoginData) intent.getBundleExtra("data").getParcelable("data");
            navigationState.setPageName(intent.getStringExtra("NAV_TAB"));
            navigationState.setSubPage(intent.getStringExtra("NAV_CONTENT"));
        } catch (Exception ex) {
            Logger3.logException(ex);
        }
        // With no launch data there is no caller callback, so the view closes with a null
        // callback.
        if (loginData == null) {
            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), null);
            return;
        }

        // A security sub-page is refused unless the policy allows fast login; the cancel carries
        // code 1007 to the caller.
        if (navigationState.isSecuritySubPage() && !SdkContext.getPolicy().isFastLogin()) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(1007, "")), loginData.getCallback());
            return;
        }

        ServiceFactory mRepository = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
        accountInfo = mRepository.getLoginService().getCurrentLogin();

        if (accountInfo != null) {
            AccountInfo2 accountInfo2 = SdkContext.getPolicy().getAccount(accountInfo.uid);

            // Example: a login that lists NT_PASSPORT but whose account needs a passport update
            // gets isPassportUpdate true and isNtPassport false, and then isNewAccount is true
            // only if its bindToken is empty.
            isPassportUpdate = accountInfo2 != null && accountInfo2.needPassportUpdate();
            isNtPassport = accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && !isPassportUpdate;
            isNewAccount = TextUtils.isEmpty(accountInfo.bindToken) && !isNtPassport;
        }


        // A minor-limited account may not open this screen unless the policy marks the account as
        // new; a toast explains, and the caller receives a cancel with code 1008.
        if (!SdkContext.getPolicy().isAccountNew() && accountInfo != null && accountInfo.isMinorLimited()) {
            DialogHelper.showToast(activity, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__forbidden_open_usercenter));
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(1008, "")), loginData.getCallback());
            return;
        }

        // userId and sessionToken are both null when there is no login, so hasValidSession is
        // false in that case.
        userId = accountInfo != null ? accountInfo.uid : null;
        sessionToken = accountInfo != null ? accountInfo.token : null;
        hasValidSession = accountInfo != null
                && accountInfo.token != null
                && userId != null;
        // Only a guest opening restore_account is verified first. onVerified continues to
        // initViews and onCancel finishes with code 1004. onFailure only shows the error dialog
        // and leaves the screen open.
        if ("restore_account".equals(navigationState.getSubPage()) && accountInfo != null && accountInfo.isGuest()) {
            new LoginFlow().start(activity, SdkContext.getInstance().getGameId(), loginData.mode, accountInfo, new LoginFlow.LoginFlowListener() {
                @Override
                public void onCancel() {
                    SessionManager3.getInstance().closeSession();
                    eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(1004, "")), loginData.getCallback());
                }

                @Override
                public void onVerified() {
                    SessionManager3.getInstance().closeSession();
                    initViews();
                }

                @Override
                public void onFailure(AlertInfo error) {
                    SessionManager3.getInstance().closeSession();
                    // The error dialog needs a live activity, so a missing or finishing one skips
                    // it.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    DialogHelper.DialogBuilder.fromAlertInfo(activity, error, new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                }
            });
        } else {
            initViews();
        }
    }

    /**
     * Dispatches page events by model type and returns true when the event was consumed; the base
     * handler sees every event first.
     */
    @Override
    public boolean accept(PageEvent event, JsonModel model) {
        super.accept(event, model);
        // Flag data closes the screen. A bind-with-ticket launch or a cached launch reports a
        // plain cancel; any other launch sends a CloseViewEvent carrying the flag's enabled value.
        if (model instanceof FlagData) {
            if (loginData.mode == LoginScene.BIND_WITH_TICKET || loginData.fromCache) {
                eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode), loginData.getCallback());
            } else {
                eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(((FlagData) model).enabled), loginData.getCallback());
            }
            return true;
        }
        // Method calls are passed to the caller as the model's JSON text under the USER_CENTER
        // scene.
        if (model instanceof MethodCallRequest) {
            eventBus.finishWithResult(new LoginResultHandler.EventResultEvent(model.toJson().toString(), LoginScene.USER_CENTER), loginData.getCallback());
        }
        // A wrapped service is a navigation request; the navigator opens the page it carries.
        if (model instanceof ServiceWrapper) {
            session.navigate(((ServiceWrapper) model).getService());
            return true;
        }
        // Login parameters start a login or bind flow; see handleActionResult.
        if (model instanceof LoginParams) {
            handleActionResult((LoginParams) model);
            return true;
        }
        return false;
    }

    /**
     * Picks a flow by request id; ids other than 27, 28 and 30 leave the switch without doing
     * anything. The params' login type is written into its own LoginData before branching, so
     * MpayLauncher receives it set.
     */
    private void handleActionResult(LoginParams actionResult) {
        LoginType actionResultType = actionResult.getLoginType();
        TransmissionData.LoginData data = actionResult.getLoginData();
        data.setLoginType(actionResultType);
        switch (actionResult.getRequestId()) {
            case 27:
            case 28:
                // Inside MpayActivity, email and passport types open in-screen pages. Each gets a
                // new LoginData that keeps the mode and login name but uses this presenter's
                // callback. Other types, or other hosts, leave through MpayLauncher with the
                // params' own data.
                if (activity instanceof MpayActivity && actionResultType.isNtEmail()) {
                    TransmissionData.LoginData emailData = new TransmissionData.LoginData(data.mode, data.loginName, loginData.getCallback());
                    new EmailLoginPage(activity, session, emailData, new LoginResultHandler(activity, false)).startLogin();
                } else if (activity instanceof MpayActivity && actionResultType.isNtPassportFamily()) {
                    TransmissionData.LoginData passportData = new TransmissionData.LoginData(data.mode, data.loginName, loginData.getCallback());
                    new NtPassportLoginPage(activity, session, passportData, new LoginResultHandler(activity, false)).startLogin();
                } else {
                    MpayLauncher.openFlowWithType(activity, actionResultType.getCode(), data);
                }
                break;
            // Id 30 prefers the extra type when one is present and overwrites the type set above.
            // It then makes the same three-way choice without the MpayActivity check.
            case 30:
                if (actionResult.hasExtraType()) {
                    LoginType loginType = actionResult.getExtraType();
                    data.setLoginType(loginType);
                    if (loginType.isNtEmail()) {
                        TransmissionData.LoginData emailData = new TransmissionData.LoginData(data.mode, data.loginName, loginData.getCallback());
                        emailData.setLoginType(loginType);
                        new EmailLoginPage(activity, session, emailData, new LoginResultHandler(activity, false)).startLogin();
                    } else if (loginType.isNtPassportFamily()) {
                        TransmissionData.LoginData passportData = new TransmissionData.LoginData(data.mode, data.loginName, loginData.getCallback());
                        passportData.setLoginType(loginType);
                        new NtPassportLoginPage(activity, session, passportData, new LoginResultHandler(activity, false)).startLogin();
                    } else {
                        MpayLauncher.openFlowWithType(activity, loginType.getCode(), data);
                    }
                } else {
                    // With no extra type, the data goes to the id-30 flow with the type taken from
                    // the params.
                    MpayLauncher.openFlowType30(activity, data);
                }
                break;
        }
    }

    /**
     * Opens the home screen on the "setting" tab and folds the login callbacks into one
     * CallResult. A successful login, or a finished dialog with a user, delivers the user; a
     * finished dialog without one delivers ERR_CANCEL. Failure passes on its code and message
     * without the native code, and logout delivers ERR_LOGOUT.
     */
    public static void openSetting(Activity activity, LoginScene scene, final CallResultListener<User> callback) {
        MpayLauncher.openHome(activity, "setting",
                new TransmissionData.LoginData(scene, new LoginCallbackAdapter2() {
                    @Override
                    public void onLoginSuccess(User user) {
                        callback.deliver(new CallResult<>(user));
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        if (user == null) {
                            callback.deliver(new CallResult<User>(MpayLoginCallback.ERR_CANCEL, ""));
                        } else {
                            callback.deliver(new CallResult<User>(user));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, int nativeErrorCode) {
                        callback.deliver(new CallResult<User>(errorCode, errorMsg));
                    }

                    @Override
                    public void onUserLogout() {
                        callback.deliver(new CallResult<User>(MpayLoginCallback.ERR_LOGOUT, ""));
                    }
                }));
    }

    /**
     * Fills the page map from a PlatformConfig. When the policy already holds one, it is used
     * right away; otherwise AccountLoginTask3 fetches it for the current login. Both paths patch
     * the same pages, store config and pages in navigationState and end in showUpgradeDialog.
     */
    private void loadData() {
        if (SdkContext.getPolicy().getTokenListener() == null) {
            String gameId = SdkContext.getInstance().getGameId();
            AccountLoginTask3 task = new AccountLoginTask3(activity,
                    gameId,
                    accountInfo,
                    new BaseLoginHandler<PlatformConfig>(activity, gameId, loginData.mode) {

                        @Override
                        public void onSuccess(PlatformConfig platformConfig) {
                            // A callback may arrive after the screen has finished, so each one
                            // checks the activity first and drops the result.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            // loadPages must fill the map before the two edits below, which read
                            // and overwrite its entries.
                            session.loadPages(platformConfig, loginData);
                            // A restore_account page from the config is kept as is; one is created
                            // only when it is missing and security_email is present.
                            if (session.getPages().containsKey("security_email")
                                    && !session.getPages().containsKey("restore_account")) {
                                session.getPages().put("restore_account", SecurityEmailFlows.createRestoreAccountFlow(activity, loginData, null));
                            }
                            // The "setting" entry is always replaced, whatever the config
                            // supplied, and isNewAccount picks between the two flows.
                            session.getPages().put("setting", isNewAccount ? SecurityEmailFlows.createSafeMailSettingFlow(activity, loginData, null) : SecurityEmailFlows.createInheritVerifyFlow(activity, loginData, null));
                            navigationState.setController(platformConfig);
                            navigationState.setPages(session.getPages());
                            // The passport-update flag is read from the policy again after the
                            // fetch, so showUpgradeDialog sees the value current at this point.
                            AccountInfo2 accountInfo2 = accountInfo != null ? SdkContext.getPolicy().getAccount(accountInfo.uid) : null;
                            isPassportUpdate = accountInfo2 != null && accountInfo2.needPassportUpdate();

                            showUpgradeDialog();

                            // This step runs after showUpgradeDialog has started its choice; the
                            // cached-config branch below does not make this call.
                            messageChannel.onResult(navigationState);
                        }

                        @Override
                        public void onErrorCode(int errCode, AlertInfo errorInfo) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            // A config error closes the screen with a default CloseViewEvent.
                            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
                        }

                        @Override
                        public void onSuccess2(AlertInfo errorInfo) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            // This outcome logs the user out under the SWITCH_ACCOUNT scene,
                            // passing the error info along.
                            eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, errorInfo), loginData.getCallback());
                        }

                        @Override
                        public void onLoginDone(String hint, AccountInfo3 account) {
                            // The account is stored in the policy before the activity check, so it
                            // is kept even if the screen is already gone.
                            SdkContext.getPolicy().setListener(account);
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            // The platform is overwritten with GUEST before the caller gets the
                            // success event under SWITCH_ACCOUNT.
                            account.platform = LoginType.GUEST;
                            eventBus.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, hint, account), loginData.getCallback());
                        }

                        @Override
                        public void onFailure(AlertInfo errorInfo) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, errorInfo), loginData.getCallback());
                        }
                    });
            task.execute();
        } else {
            // Cached config path: the same page edits as in onSuccess, run at once on the calling
            // thread.
            PlatformConfig config = SdkContext.getPolicy().getTokenListener();

            session.loadPages(config, loginData);
            if (session.getPages().containsKey("security_email")
                    && !session.getPages().containsKey("restore_account")) {
                session.getPages().put("restore_account", SecurityEmailFlows.createRestoreAccountFlow(activity, loginData, null));
            }
            session.getPages().put("setting", isNewAccount ? SecurityEmailFlows.createSafeMailSettingFlow(activity, loginData, null) : SecurityEmailFlows.createInheritVerifyFlow(activity, loginData, null));
            navigationState.setController(config);
            navigationState.setPages(session.getPages());
            showUpgradeDialog();
        }
    }


    /**
     * Starts the login or bind flow for one login type. A bind-with-ticket launch reuses loginData
     * directly. Any other mode first re-checks the current account with AccountLoginTask4 and
     * closes the screen if that type is already bound.
     */
    private void handleAccountType(final LoginType loginType) {
        if (loginData.mode == LoginScene.BIND_WITH_TICKET) {
            if (loginType.isNtEmail()) {
                new EmailLoginPage(activity, session, loginData, new LoginResultHandler(activity, true)).startLogin();
            } else if (loginType.isNtPassportFamily()) {
                new NtPassportLoginPage(activity, session, loginData, new LoginResultHandler(activity, true)).startLogin();
            } else {
                MpayLauncher.openFlowWithType(activity, loginType.getCode(), loginData);
            }
        } else {
            // The login name is passed on only in account scenes, and fromCache is copied to the
            // new data.
            boolean needName = LoginScene.isAccountScene(loginData.mode);
            final TransmissionData.LoginData data = new TransmissionData.LoginData(loginData.mode, needName ? loginData.loginName : null, loginData.getCallback());
            data.setFromCache(loginData.fromCache);
            // With no uid and token there is nothing to verify, so the screen closes; with a null
            // activity nothing is reported at all.
            if (accountInfo == null || !accountInfo.hasUidAndToken()) {
                if (activity != null) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
                }
            } else {
                // Verifies the current account with its stored account name, token and login type
                // before deciding; the false argument is passed through unchanged.
                new AccountLoginTask4(activity, SdkContext.getInstance().getGameId(), loginData.mode, accountInfo.account, accountInfo.token, accountInfo.loginType, false,
                        new BaseLoginHandler<AccountInfo2>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
                            @Override
                            public void onSuccess(AccountInfo2 accountInfo2) {
                                // Example: if the account is already bound to loginType, the
                                // screen closes with CloseViewEvent(true); otherwise an email or
                                // passport page opens, or MpayLauncher runs the type's flow with
                                // the trimmed data.
                                if (accountInfo2 != null && accountInfo2.isBound(loginType)) {
                                    if (activity != null) {
                                        if (activity.isFinishing()) {
                                            return;
                                        }
                                        eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(true), loginData.getCallback());
                                    }
                                } else if (loginType.isNtEmail()) {
                                    new EmailLoginPage(activity, session, data, new LoginResultHandler(activity, true)).startLogin();
                                } else if (loginType.isNtPassportFamily()) {
                                    new NtPassportLoginPage(activity, session, data, new LoginResultHandler(activity, true)).startLogin();
                                } else {
                                    MpayLauncher.openFlowWithType(activity, loginType.getCode(), data);
                                }
                            }

                            @Override
                            public void onErrorCode(int code, AlertInfo error) {
                                if (activity != null) {
                                    if (activity.isFinishing()) {
                                        return;
                                    }
                                    eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
                                }

                            }

                            @Override
                            public void onSuccess2(AlertInfo error) {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, error), loginData.getCallback());
                            }

                            @Override
                            public void onLoginDone(String userName, AccountInfo3 account) {
                                // As in loadData, the account is stored before the activity check
                                // and reported as a GUEST login under SWITCH_ACCOUNT.
                                SdkContext.getPolicy().setListener(account);
                                if (activity == null || activity.isFinishing())
                                    return;
                                account.platform = LoginType.GUEST;
                                eventBus.finishWithResult(new LoginResultHandler.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, userName, account), loginData.getCallback());
                            }

                            @Override
                            public void onFailure(AlertInfo error) {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(loginData.mode, error), loginData.getCallback());
                            }
                        }).execute();
            }
        }
    }

    /**
     * Opens the navigation page and pushes a loading page that is not standalone on top of it,
     * then selectTab swaps in the real tab.
     */
    private void showBindPage() {

        LoginResult3 loginPage = LoginResult3.createLoading(loginData);
        loginPage.setStandalone(false);

        session.openPage(LoginResult3.createNavigation(this.loginData));
        session.navigate(loginPage);

        selectTab();
    }

    /**
     * Starts an NT passport login with an empty login name. A pending update switches both the
     * mode (PASSPORT_ANONYMOUS_UPDATE) and the type (NT_PASSPORT_UPDATE); without one, NT_PASSPORT
     * runs with the launch mode.
     */
    private void upgradePassport() {
        LoginScene mode = loginData.mode;
        if (isPassportUpdate) {
            mode = LoginScene.PASSPORT_ANONYMOUS_UPDATE;
        }

        LoginPresenter presenter = new NtPassportLoginPage(activity,
                session,
                isPassportUpdate ? LoginType.NT_PASSPORT_UPDATE : LoginType.NT_PASSPORT,
                new TransmissionData.LoginData(mode, "", this.loginData.getCallback()),
                new LoginResultHandler(activity, true));
        presenter.startLogin();
    }

    /**
     * A back press is left to the page fragment when it can go back; otherwise the screen closes,
     * passing the policy's auto-login flag. Both branches return true.
     */
    @Override
    public boolean isCancelable() {
        if (session != null
                && session.getFragment() != null
                && session.getFragment() instanceof PageFragment
                && ((PageFragment) session.getFragment()).canGoBack()) {
            return true;
        }
        eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(SdkContext.getPolicy().isAutoLogin()), loginData.getCallback());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (session != null) {
            session.release();
        }

    }

    /**
     * Chooses what follows the config load; the first match wins. An NT passport goes to the bind
     * page. A required upgrade prompts for it, with a cancel button only when binding is also
     * required. A required bind shows the bind page, or closes for unbind-mode launches without a
     * bind token. NT_PASSPORT support outside unbind mode gets a confirm-only prompt. A loginable
     * type with no prompt flag goes to handleAccountType, and anything else shows the bind page.
     */
    protected void showUpgradeDialog() {
        if (isNtPassport) {
            showBindPage();
        } else if (SdkContext.getPolicy().isUpgradeRequired()) {

            if (SdkContext.getPolicy().isBindRequired()) {
                String leftText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                String rightText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                String content = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_upgrade_passport);
                DialogHelper.DialogBuilder.createDialog(activity,
                        content,
                        leftText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upgradePassport();
                            }
                        },
                        rightText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // On cancel, an account with a bind token still gets the bind
                                // page; without one, unbind mode closes with CloseViewEvent(true)
                                // and any other mode shows the bind page.
                                if (accountInfo != null && !TextUtils.isEmpty(accountInfo.bindToken)) {
                                    showBindPage();
                                    return;
                                }
                                if (LoginScene.BIND_FOR_UNBIND == loginData.mode) {
                                    eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(true), loginData.getCallback());
                                } else {
                                    showBindPage();
                                }
                            }
                        }).
                        setActions("transfer_code_alert", "confirm", "cancel").
                        show();
            } else {

                String leftText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                String content = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_upgrade_passport);
                DialogHelper.DialogBuilder.createSingleButtonDialog(activity,
                        content,
                        leftText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                upgradePassport();
                            }
                        }).
                        setActions("transfer_code_alert", "confirm", "cancel").
                        show();
            }
        } else if (SdkContext.getPolicy().isBindRequired()) {
            // Example: unbind mode with accountInfo null closes with CloseViewEvent(true); the
            // same mode with a non-empty bind token shows the bind page instead.
            if ((accountInfo == null || TextUtils.isEmpty(accountInfo.bindToken)) && LoginScene.BIND_FOR_UNBIND == loginData.mode) {
                eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(true), loginData.getCallback());
            } else {
                showBindPage();
            }
        } else if (LoginScene.BIND_FOR_UNBIND != loginData.mode && SdkContext.getPolicy().hasPlatform(LoginType.NT_PASSPORT)) {
            String leftText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
            String content = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__security_verify_upgrade_passport);
            DialogHelper.DialogBuilder.createSingleButtonDialog(activity,
                    content,
                    leftText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            upgradePassport();
                        }
                    }).
                    setActions("transfer_code_alert", "confirm", "cancel").
                    show();
        } else if (loginData.getLoginType().isLoginable() && !loginData.showPrompt) {
            handleAccountType(loginData.getLoginType());
        } else {
            showBindPage();
        }
    }

    /**
     * Inflates the layout, binds the tab and content views to the navigator and shows a loading
     * page before loadData runs.
     */
    protected void initViews() {
        activity.setContentView(R.layout.netease_mpay_oversea__content);

        session.showContent(activity);

        View tab = activity.findViewById(R.id.netease_mpay_oversea__uc);
        View content = activity.findViewById(R.id.netease_mpay_oversea__full_content);
        session.setViews(tab, content);

        // When an upgrade prompt is expected (required and not yet NT passport, or a passport
        // update pending), the loading page is standalone with no navigation page beneath it;
        // otherwise the navigation page is opened first.
        if ((SdkContext.getPolicy().isUpgradeRequired() && !isNtPassport) || isPassportUpdate) {
            LoginResult3 loginPage = LoginResult3.createLoading(loginData);
            loginPage.setStandalone(true);
            session.navigate(loginPage);
        } else {
            LoginResult3 loginPage = LoginResult3.createLoading(loginData);
            loginPage.setStandalone(false);
            session.openPage(LoginResult3.createNavigation(loginData));
            session.navigate(loginPage);
        }

        loadData();
    }

    /**
     * Picks the page to show. The requested sub-page is used if it exists, can open for the
     * current session state, and is neither locked nor hidden. Otherwise the page falls back to
     * "switch" when there is no valid session outside passport and guest scenes, else to "home".
     */
    private void selectTab() {
        session.openPage(LoginResult3.createNavigation(this.loginData));

        // The map is keyed by the sub-page name, while the page name is set from the found page's
        // own key.
        LoginResult3 loginPage = (LoginResult3) session.getPages().get(navigationState.getSubPage());
        if (loginPage != null && loginPage.canOpen(hasValidSession) && !loginPage.isLocked() && !loginPage.isHidden()) {
            navigationState.setPageName(loginPage.key);
        } else {
            // Example: sub-page absent, hasValidSession false and a mode that is neither a
            // passport nor a guest scene gives "switch"; any valid session gives "home".
            if (!hasValidSession && !LoginScene.isPassportScene(loginData.mode) && !LoginScene.isGuestScene(loginData.mode)) {
                navigationState.setSubPage("switch");
                navigationState.setPageName("switch");
            } else {
                navigationState.setSubPage("home");
                navigationState.setPageName("home");
            }
            loginPage = (LoginResult3) session.getPages().get(navigationState.getSubPage());
        }

        // loginPage can still be null here if the fallback key is not in the map; the check below
        // allows for that.
        session.navigate(loginPage);
        // A logout or quick-login page is shown and then replaced by home, so it never stays as
        // the opening tab.
        if (loginPage != null && loginPage.isLogoutOrQuickLogin()) {
            navigationState.setSubPage("home");
            navigationState.setPageName("home");
            loginPage = (LoginResult3) session.getPages().get(navigationState.getSubPage());
            session.navigate(loginPage);
        }
    }

    /**
     * Activity results are passed to the current page fragment, if it is a PageFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (session != null && session.getFragment() instanceof PageFragment) {
            ((PageFragment) session.getFragment()).dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Visibility changes are passed to the current PageFragment.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (session != null && session.getFragment() != null && session.getFragment() instanceof PageFragment) {
            ((PageFragment) session.getFragment()).onVisibilityChanged(visible);
        }
    }

    /**
     * Touch events are passed to the current PageFragment; other fragments don't receive them.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (session != null && session.getFragment() instanceof PageFragment) {
            ((PageFragment) session.getFragment()).dispatchTouchEvent(event);
        }
    }
}
