/*
 * Hosts the user-center screen. onCreate reads the parcelled LoginData and the tab and content
 * names from the launching intent, loads the account to act on, and either runs a LoginFlow first
 * (restoring a guest account) or goes straight to showContent. showContent shows a loading page
 * and starts fetchAccountData. That call's success callback builds the page map into the session
 * and the navigator, then resolveStartPage picks the first page or hands off to handleAccountType.
 * Pages later post JsonModel messages into accept, which closes the screen, opens a service page
 * or starts a login via handleActionResult. Results leave through eventBus.finishWithResult with
 * loginData's callback, and async callbacks return early once the activity is finishing.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mpay.oversea.AccountInfo2;
import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.AccountLoginTask3;
import com.netease.mpay.oversea.AccountLoginTask4;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.BaseLoginHandler;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.FlagData;
import com.netease.mpay.oversea.JsonModel;
import com.netease.mpay.oversea.LoginParams;
import com.netease.mpay.oversea.LoginResult3;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MethodCallRequest;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.PageEvent;
import com.netease.mpay.oversea.PageFragment;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.PageState;
import com.netease.mpay.oversea.PlatformConfig;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SecurityEmailFlows;
import com.netease.mpay.oversea.ServiceWrapper;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.widget.DialogHelper;

public class LoginPage2 extends BaseUiHandler {
    /**
     * Request read from the "data" bundle of the intent. If it is null, onCreate closes the screen
     * at once, and later methods dereference it without a null check.
     */
    protected TransmissionData.LoginData loginData;
    /**
     * Account the screen works on. In account scenes it is the quick-login record for
     * loginData.loginName; otherwise it is the current login. It may be null in either case.
     */
    private LoginUser accountInfo;
    private String accountName;
    private String accountToken;
    /**
     * Page selection state. It is seeded with the NAV_TAB and NAV_CONTENT extras in onCreate and
     * receives the platform config and page map only after fetchAccountData succeeds.
     */
    private PageState navigator;
    private boolean restoreEnabled = true;
    /**
     * True only when accountInfo, its account and its token are all non-null. resolveStartPage
     * uses it to decide whether the requested page may open and whether the fallback is home or
     * switch.
     */
    private boolean hasCredentials = false;

    public LoginPage2(Activity activity) {
        super(activity);
        session = PageNavigator.createUcNavigator(activity);
    }

    /**
     * Loads the platform config for this game and account in the background. Only onSuccess builds
     * pages and reports the navigator. The other callbacks close the screen: an error code ends in
     * a user-center cancel, onSuccess2 and onFailure end in a switch-account logout, and
     * onLoginDone ends in a switch-account login.
     */
    private void fetchAccountData() {
        String gameId = SdkContext.getInstance().getGameId();
        new AccountLoginTask3(activity, gameId, accountInfo, new BaseLoginHandler<PlatformConfig>(activity, gameId, loginData.mode) {
            @Override
            public void onSuccess(PlatformConfig platConfig) {
                // The config goes to the policy before the finishing check, so it is recorded even
                // when the screen is already closing.
                SdkContext.getPolicy().setTokenListener(platConfig);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                session.loadPages(platConfig, loginData);

                // A config that has a security_email page but no restore_account page gets a
                // restore flow added. A restore_account sub page then still resolves to a page.
                if (session.getPages().containsKey("security_email") && !session.getPages().containsKey("restore_account")) {
                    session.getPages().put("restore_account", SecurityEmailFlows.createRestoreAccountFlow(activity, loginData, null));
                }
                navigator.setController(platConfig);
                navigator.setPages(session.getPages());
                // This must follow setPages, because resolveStartPage looks up the sub page in the
                // navigator's map.
                resolveStartPage();

                messageChannel.onResult(navigator);
            }

            @Override
            public void onErrorCode(int code, AlertInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                eventBus.finishWithResult(new LoginResultHandler.CancelEvent(LoginScene.USER_CENTER, error), loginData.getCallback());
            }

            @Override
            public void onSuccess2(AlertInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, error), loginData.getCallback());
            }

            @Override
            public void onLoginDone(String userName, AccountInfo3 account) {
                // The account is stored in the policy even if the activity is finishing. Before
                // the login is reported, its platform is overwritten with GUEST.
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
                eventBus.finishWithResult(new LoginResultHandler.LogoutEvent(LoginScene.SWITCH_ACCOUNT, error), loginData.getCallback());
            }
        }).execute();
    }

    /**
     * Returns true in every case. If the current fragment is a PageFragment that can go back,
     * nothing more happens here. Otherwise the screen closes with a CloseViewEvent whose flag is
     * true when auto-login is on or no user id is stored.
     */
    @Override
    public boolean isCancelable() {
        if (session != null) {
            if (session.getFragment() != null) {
                if (session.getFragment() instanceof PageFragment) {
                    if (((PageFragment) session.getFragment()).canGoBack()) {
                        return true;
                    }
                }
            }
        }

        eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(SdkContext.getPolicy().isAutoLogin() || TextUtils.isEmpty(SdkContext.getPolicy().getUserId())), loginData.getCallback());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (session != null) {
            // The session is created in the constructor, so it can exist even when onCreate ended
            // early; the null check only guards the release call.
            session.release();
        }
    }

    /**
     * A loginable login type with no prompt requested skips page display and goes to
     * handleAccountType. Otherwise the requested sub page is opened if it exists, accepts
     * hasCredentials, and is neither hidden nor locked. If not, it falls back to home (with
     * credentials, or in account or home scenes) or else to switch. Example: sub page "bind" is
     * missing, there are no credentials and the scene is not an account scene, so switch opens.
     */
    protected void resolveStartPage() {
        if (loginData.getLoginType().isLoginable() && !loginData.showPrompt) {
            handleAccountType(loginData.getLoginType());
        } else {
            LoginResult3 page = session.getPages().get(navigator.getSubPage());
            if (null != page && page.canOpen(hasCredentials) && !page.isHidden() && !page.isLocked()) {
                // Only the tab name changes here; the sub page already names the page that was
                // looked up.
                navigator.setPageName(page.key);
            } else {
                if (hasCredentials || LoginScene.isAccountScene(loginData.mode) || LoginScene.isHomeScene(loginData.mode)) {
                    navigator.setSubPage("home");
                    navigator.setPageName("home");
                } else {
                    navigator.setSubPage("switch");
                    navigator.setPageName("switch");
                }
                // The page is looked up again under the fallback key and can still be null if the
                // map lacks that key.
                page = session.getPages().get(navigator.getSubPage());
            }

            session.navigate(page);

            // A logout or quick-login start page is navigated to and then immediately followed by
            // home, so home ends up as the page shown last.
            if (null != page && page.isLogoutOrQuickLogin()) {
                navigator.setSubPage("home");
                navigator.setPageName("home");
                page = session.getPages().get(navigator.getSubPage());
                session.navigate(page);
            }

        }
    }

    /**
     * Inflates the content layout and hands the session its user-center and full-content views. It
     * then shows a loading page while fetchAccountData runs; the real start page is chosen only
     * when the config arrives.
     */
    protected void showContent() {
        activity.setContentView(R.layout.netease_mpay_oversea__content);
        session.showContent(activity);
        View ucView = activity.findViewById(R.id.netease_mpay_oversea__uc);
        View fullContentView = activity.findViewById(R.id.netease_mpay_oversea__full_content);
        session.setViews(ucView, fullContentView);

        // Binding an NT passport uses a standalone loading page with no navigation page. Every
        // other case opens the navigation page first, then the non-standalone loading page.
        if (LoginScene.isBindScene(loginData.mode) && LoginType.NT_PASSPORT == loginData.loginType) {
            LoginResult3 result3 = LoginResult3.createLoading(loginData);
            result3.setStandalone(true);
            session.navigate(result3);
            fetchAccountData();
        } else {
            LoginResult3 result3 = LoginResult3.createLoading(loginData);
            result3.setStandalone(false);
            session.openPage(LoginResult3.createNavigation(loginData));
            session.navigate(result3);
            fetchAccountData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SessionManager3.getInstance().closeSession();
        this.navigator = new PageState();
        Intent intent = activity.getIntent();
        // A missing bundle or data extra throws inside this block and is only logged. The null
        // check below then closes the screen with no callback.
        try {
            Bundle bundle = intent.getBundleExtra("data");
            loginData = (TransmissionData.LoginData) bundle.getParcelable("data");
            navigator.setPageName(intent.getStringExtra("NAV_TAB"));
            navigator.setSubPage(intent.getStringExtra("NAV_CONTENT"));
        } catch (Exception e) {
            Logger3.logException(e);
        }
        if (loginData == null) {
            eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), null);
            return;
        }
        // A security sub page is served only when fast login is enabled; otherwise the screen
        // cancels with alert code 1007.
        if (navigator.isSecuritySubPage() && !SdkContext.getPolicy().isFastLogin()) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(1007, "")), loginData.getCallback());
            return;
        }
        // In account scenes, the quick-login record for the requested name is converted to a login
        // result. Other scenes take the login service's current login.
        if (LoginScene.isAccountScene(loginData.mode)) {
            UserSession account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getAccount(loginData.loginName);
            accountInfo = account == null ? null : account.toLoginResult();
        } else {
            accountInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
        }
        // An account that is minor-limited and not new gets a toast and a cancel with code 1008
        // instead of the user center.
        if (!SdkContext.getPolicy().isAccountNew() && accountInfo != null && accountInfo.isMinorLimited()) {
            DialogHelper.showToast(activity, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__forbidden_open_usercenter));
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(1008, "")), loginData.getCallback());
            return;
        }
        accountName = accountInfo == null ? null : accountInfo.account;
        accountToken = accountInfo == null ? null : accountInfo.token;
        // Example: accountInfo exists but its token is null, so hasCredentials is false and the
        // fallback page becomes switch unless the scene is an account or home scene.
        hasCredentials = accountInfo != null && accountToken != null && accountName != null;
        // Restoring a guest account runs LoginFlow before any content is shown. The guest type is
        // matched both by enum identity and by code. Each listener callback closes the
        // SessionManager3 session first. Only onVerified goes on to showContent. onCancel finishes
        // with code 1004, and onFailure shows the error in a dialog.
        if (navigator.getSubPage().equals("restore_account") && accountInfo != null
                && (LoginType.GUEST == accountInfo.loginType || LoginType.GUEST.getCode() == accountInfo.loginType.getCode())) {
            new LoginFlow().start(activity, SdkContext.getInstance().getGameId(), loginData.mode, accountInfo, new LoginFlow.LoginFlowListener() {
                @Override
                public void onCancel() {
                    SessionManager3.getInstance().closeSession();
                    eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(1004, "")), loginData.getCallback());
                }

                @Override
                public void onVerified() {
                    SessionManager3.getInstance().closeSession();
                    showContent();
                }

                @Override
                public void onFailure(AlertInfo error) {
                    SessionManager3.getInstance().closeSession();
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
            showContent();
        }
    }

    /**
     * The base handler always sees the message first. A FlagData closes the screen: as a cancel
     * for ticket binding or cached requests, otherwise as a CloseViewEvent carrying the auto-login
     * flag. A MethodCallRequest is forwarded as JSON in an EventResultEvent and still returns
     * false, unlike the other handled types. A ServiceWrapper opens its service as a page, and
     * LoginParams go to handleActionResult.
     */
    @Override
    public boolean accept(PageEvent event, JsonModel msg) {
        super.accept(event, msg);
        if (msg instanceof FlagData) {
            if (loginData.mode == LoginScene.BIND_WITH_TICKET || loginData.fromCache) {
                eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode), loginData.getCallback());
            } else {
                eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(SdkContext.getPolicy().isAutoLogin()), loginData.getCallback());
            }
            return true;
        } else if (msg instanceof MethodCallRequest) {
            eventBus.finishWithResult(new LoginResultHandler.EventResultEvent(msg.toJson().toString(), LoginScene.USER_CENTER), loginData.getCallback());
        } else if (msg instanceof ServiceWrapper) {
            this.session.navigate(((ServiceWrapper) msg).getService());
            return true;
        } else if (msg instanceof LoginParams) {
            LoginParams params = (LoginParams) msg;
            handleActionResult(params);
            return true;
        }
        return false;
    }

    /**
     * The action's login data first takes the action's login type. For request ids 27 and 28, an
     * MpayActivity host starts an in-screen email or NT passport login; any other host or type
     * launches the flow for that type. For id 30, an extra type, if present, picks the same three
     * routes without the MpayActivity check; otherwise openFlowType30 is launched. Any other id
     * does nothing.
     */
    private void handleActionResult(LoginParams actionResult) {
        LoginType actionResultType = actionResult.getLoginType();
        TransmissionData.LoginData data = actionResult.getLoginData();
        data.setLoginType(actionResultType);
        switch (actionResult.getRequestId()) {
            case 27:
            case 28:
                if (activity instanceof MpayActivity && actionResultType.isNtEmail()) {
                    // The in-screen page gets a fresh LoginData built from the action's mode and
                    // name but carrying this screen's callback, so its result reaches the original
                    // caller.
                    TransmissionData.LoginData emailData = new TransmissionData.LoginData(data.mode, data.loginName, loginData.getCallback());
                    new EmailLoginPage(activity, session, emailData, new LoginResultHandler(activity, false)).startLogin();
                } else if (activity instanceof MpayActivity && actionResultType.isNtPassportFamily()) {
                    TransmissionData.LoginData passportData = new TransmissionData.LoginData(data.mode, data.loginName, loginData.getCallback());
                    new NtPassportLoginPage(activity, session, passportData, new LoginResultHandler(activity, false)).startLogin();
                } else {
                    MpayLauncher.openFlowWithType(activity, actionResultType.getCode(), data);
                }
                break;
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
                    MpayLauncher.openFlowType30(activity, data);
                }
                break;
        }
    }

    /**
     * Starts the login or bind step for loginType once resolveStartPage has skipped the page
     * display.
     */
    private void handleAccountType(final LoginType loginType) {
        // Ticket binding starts the login for loginType directly, passing the original request and
        // a LoginResultHandler built with true.
        if (loginData.mode == LoginScene.BIND_WITH_TICKET) {
            if (loginType.isNtEmail()) {
                new EmailLoginPage(activity, session, loginData, new LoginResultHandler(activity, true)).startLogin();
            } else if (loginType.isNtPassportFamily()) {
                new NtPassportLoginPage(activity, session, loginData, new LoginResultHandler(activity, true)).startLogin();
            } else {
                MpayLauncher.openFlowWithType(activity, loginType.getCode(), loginData);
            }
        } else {
            boolean needName = LoginScene.isAccountScene(loginData.mode);
            // Other scenes use a copy of the request. The copy keeps loginName only in account
            // scenes and carries fromCache over.
            final TransmissionData.LoginData data = new TransmissionData.LoginData(loginData.mode, needName ? loginData.loginName : null, loginData.getCallback());
            data.setFromCache(loginData.fromCache);
            // Without a uid and token there is no account to check, so the screen simply closes.
            if (accountInfo == null || !accountInfo.hasUidAndToken()) {
                if (activity != null) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    eventBus.finishWithResult(new LoginResultHandler.CloseViewEvent(), loginData.getCallback());
                }
            } else {
                // Checks the stored account in the background. If loginType is already bound, the
                // screen closes with CloseViewEvent(true). Otherwise the email, NT passport or
                // generic flow for loginType starts with the copied request.
                new AccountLoginTask4(activity, SdkContext.getInstance().getGameId(), loginData.mode, accountInfo.account, accountInfo.token, accountInfo.loginType, false,
                        new BaseLoginHandler<AccountInfo2>(activity, SdkContext.getInstance().getGameId(), loginData.mode) {
                            @Override
                            public void onSuccess(AccountInfo2 accountInfo2) {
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
                                    // An error code closes the view with a default CloseViewEvent
                                    // rather than a cancel or logout.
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
                                SdkContext.getPolicy().setListener(account);
                                if (activity == null || activity.isFinishing())
                                    return;
                                // As in fetchAccountData, the policy gets the account first, and
                                // the reported account is marked as a GUEST platform login.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (session != null) {
            // Activity results are forwarded only when the current fragment is a PageFragment.
            if (session.getFragment() instanceof PageFragment) {
                ((PageFragment) session.getFragment()).dispatchActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Visibility changes reach the current fragment only when it is a PageFragment.
        if (session != null) {
            if (session.getFragment() != null) {
                if (session.getFragment() instanceof PageFragment) {
                    ((PageFragment) session.getFragment()).onVisibilityChanged(visible);
                }
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Each touch event goes to the current fragment, which is cast to PageFragment.
        if (session != null) {
            if (session.getFragment() != null) {
                ((PageFragment) session.getFragment()).dispatchTouchEvent(event);
            }
        }
    }

}
