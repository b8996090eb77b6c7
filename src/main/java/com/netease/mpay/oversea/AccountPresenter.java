package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mpay.oversea.ui.BaseUiHandler;
import com.netease.mpay.oversea.ui.LoginPresenter;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.NtPassportLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.HashMap;

public class AccountPresenter extends BaseUiHandler {
    private PageState navigationState;
    protected TransmissionData.LoginData loginData;

    private LoginUser accountInfo;
    private boolean isNtPassport;
    private boolean isPassportUpdate;
    private boolean firstLoad = true;
    private boolean hasValidSession = false;

    private String userId;
    private String sessionToken;
    boolean isNewAccount = false;

    public AccountPresenter(Activity activity) {
        super(activity);
        this.session = PageNavigator.createUcNavigator(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SessionManager3.getInstance().closeSession();
        navigationState = new PageState();
        Intent intent = activity.getIntent();
        try {
            loginData = (TransmissionData.LoginData) intent.getBundleExtra("data").getParcelable("data");
            navigationState.setPageName(intent.getStringExtra("NAV_TAB"));
            navigationState.setSubPage(intent.getStringExtra("NAV_CONTENT"));
        } catch (Exception ex) {
            Logger3.logException(ex);
        }
        if (loginData == null) {
            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), null);
            return;
        }

        ServiceFactory mRepository = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
        accountInfo = mRepository.getLoginService().getCurrentLogin();

        if (accountInfo != null) {
            AccountInfo2 accountInfo2 = SdkContext.getPolicy().getAccount(accountInfo.uid);

            isPassportUpdate = accountInfo2 != null && accountInfo2.needPassportUpdate();
            isNtPassport = accountInfo.availableTypes.contains(LoginType.NT_PASSPORT) && !isPassportUpdate;
            isNewAccount = TextUtils.isEmpty(accountInfo.bindToken) && !isNtPassport;
        }


        if (!SdkContext.getPolicy().isAccountNew() && accountInfo != null && accountInfo.isMinorLimited()) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(1008, "")), loginData.getCallback());
            return;
        }

        userId = accountInfo != null ? accountInfo.uid : null;
        sessionToken = accountInfo != null ? accountInfo.token : null;
        hasValidSession = accountInfo != null
                && accountInfo.token != null
                && userId != null;
        initViews();
    }

    @Override
    public boolean accept(PageEvent event, JsonModel model) {
        super.accept(event, model);
        if (model instanceof FlagData) {
            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(((FlagData) model).enabled), loginData.getCallback());
            return true;
        }
        if (model instanceof ServiceWrapper) {
            session.navigate(((ServiceWrapper) model).getService());
            return true;
        }
        return false;
    }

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

    private void loadData() {
        if (SdkContext.getPolicy().getTokenListener() == null) {
            String gameId = SdkContext.getInstance().getGameId();
            AccountLoginTask3 task = new AccountLoginTask3(activity,
                    gameId,
                    accountInfo,
                    new BaseLoginHandler<PlatformConfig>(activity, gameId, loginData.mode) {

                        @Override
                        public void onSuccess(PlatformConfig platformConfig) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            session.loadPages(platformConfig, loginData);
                            if (session.getPages().containsKey("security_email")
                                    && !session.getPages().containsKey("restore_account")) {
                                session.getPages().put("restore_account", SecurityEmailFlows.createRestoreAccountFlow(activity, loginData, null));
                            }
                            session.getPages().put("setting", isNewAccount ? SecurityEmailFlows.createSafeMailSettingFlow(activity, loginData, null) : SecurityEmailFlows.createInheritVerifyFlow(activity, loginData, null));
                            navigationState.setController(platformConfig);
                            navigationState.setPages(session.getPages());
                            AccountInfo2 accountInfo2 = SdkContext.getPolicy().getAccount(accountInfo.uid);
                            isPassportUpdate = accountInfo2 != null && accountInfo2.needPassportUpdate();

                            showUpgradeDialog();

                            messageChannel.onResult(navigationState);
                        }

                        @Override
                        public void onErrorCode(int errCode, AlertInfo errorInfo) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
                        }

                        @Override
                        public void onSuccess2(AlertInfo errorInfo) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, errorInfo), loginData.getCallback());
                        }

                        @Override
                        public void onLoginDone(String hint, AccountInfo3 account) {
                            SdkContext.getPolicy().setListener(account);
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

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


    private void showBindPage() {

        LoginResult3 loginPage = LoginResult3.createLoading(loginData);
        loginPage.setStandalone(false);

        session.openPage(LoginResult3.createNavigation(this.loginData));
        session.navigate(loginPage);

        selectTab();
    }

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
                                if (!TextUtils.isEmpty(accountInfo.bindToken)) {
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
            if (TextUtils.isEmpty(accountInfo.bindToken) && LoginScene.BIND_FOR_UNBIND == loginData.mode) {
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
        } else {

            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(true), loginData.getCallback());
        }
    }

    protected void initViews() {
        activity.setContentView(R.layout.netease_mpay_oversea__content);

        session.showContent(activity);

        View tab = activity.findViewById(R.id.netease_mpay_oversea__uc);
        View content = activity.findViewById(R.id.netease_mpay_oversea__full_content);
        session.setViews(tab, content);

        if ((SdkContext.getPolicy().isUpgradeRequired() && !isNtPassport) || isPassportUpdate || (!SdkContext.getPolicy().isBindRequired() && !isNtPassport)) {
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

    private void selectTab() {
        session.openPage(LoginResult3.createNavigation(this.loginData));

        LoginResult3 loginPage = (LoginResult3) session.getPages().get(navigationState.getSubPage());
        if (loginPage != null && loginPage.canOpen(hasValidSession) && !loginPage.isLocked() && !loginPage.isHidden()) {
            navigationState.setPageName(loginPage.key);
        } else {
            if (!hasValidSession && !LoginScene.isPassportScene(loginData.mode) && !LoginScene.isGuestScene(loginData.mode)) {
                navigationState.setSubPage("switch");
                navigationState.setPageName("switch");
            } else {
                navigationState.setSubPage("home");
                navigationState.setPageName("home");
            }
            loginPage = (LoginResult3) session.getPages().get(navigationState.getSubPage());
        }

        session.navigate(loginPage);
        if (loginPage != null && loginPage.isLogoutOrQuickLogin()) {
            navigationState.setSubPage("home");
            navigationState.setPageName("home");
            loginPage = (LoginResult3) session.getPages().get(navigationState.getSubPage());
            session.navigate(loginPage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (session != null && session.getFragment() instanceof PageFragment) {
            ((PageFragment) session.getFragment()).dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (session != null && session.getFragment() != null && session.getFragment() instanceof PageFragment) {
            ((PageFragment) session.getFragment()).onVisibilityChanged(visible);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (session != null && session.getFragment() != null) {
            ((PageFragment) session.getFragment()).dispatchTouchEvent(event);
        }
    }
}
