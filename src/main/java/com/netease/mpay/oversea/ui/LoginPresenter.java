/*
 * Drives one third-party login attempt inside a login screen: it picks a session-host strategy,
 * runs the platform login through a LoginApiBase, turns the returned account and token into a
 * LoginRequestParams, and executes a LoginTask whose outcome comes back to that host. startLogin
 * must run first, because it sets bindLogin, state, loginWithSavedAccount and apiManager, which
 * the later callbacks read. The two inner hosts share the presenter's fields: LoginWithGuideState,
 * for login or auto-login scenes with a stale saved account, and ApiLoginState otherwise. Their
 * handlers finish the view with a result event, show dialogs that retry the platform login or hand
 * off to guest login, or defer to the event handler. Lifecycle and activity-result calls are
 * forwarded to the api manager's login context when a manager exists.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.netease.mpay.oversea.AlertDialogHelper;
import com.netease.mpay.oversea.AccountInfo2;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.GuestAlertDialog;
import com.netease.mpay.oversea.LoginEventError;
import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.SdkConfigStore;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.SessionFlags;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ResultFilter;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.TaggedName;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.LoginSessionHost;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.PageEvent;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.SecurityVerifyCallback;
import com.netease.mpay.oversea.LineGameInitializer;
import com.netease.mpay.oversea.JsonModel;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.EventHub;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginParams2;
import com.netease.mpay.oversea.AuthCallback;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;
import com.netease.mpay.oversea.thirdapi.ThirdApiAuth;
import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.widget.DialogHelper.DialogCallback;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.Set;

/**
 * Implements ResultFilter so the event hub registered in createEventHandler can pass payloads
 * back; accept claims only LoginParams2 payloads.
 */
public class LoginPresenter implements ResultFilter<PageEvent> {

    protected Activity activity;
    protected PageNavigator callback;
    protected LoginResultHandler loginView;
    /**
     * Host chosen by createLoginState; LoginTask reports its outcome to it, and onLoginCallback
     * forwards failures to it only when it is non-null.
     */
    protected LoginSessionHost state;
    /**
     * Passed to loginWithListener. startLogin sets it only for a LOGIN scene with a matching saved
     * user, and every retry path clears it first, so a retried platform login is never asked to
     * reuse the saved account.
     */
    protected boolean loginWithSavedAccount;
    /**
     * Null until startLogin or startLoginTask creates it. The lifecycle forwarders check for null,
     * but startApiLogin, onLoginFailed and the runIfNotNull callers need it already set.
     */
    protected LoginApiBase apiManager;
    protected LoginRequestParams loginTask;
    /**
     * Set only when createLoginState returns the guide host. It then selects the guide branch in
     * startLoginTask, the retry wording in buildLoginError, and turns off the saved-account
     * fallback in onLoginFailed.
     */
    protected boolean guideShown = false;

    /**
     * Carries the scene (mode), the optional loginName and the caller's callback. Nearly every
     * method reads loginData.mode, so only the constructor's policy step tolerates null here.
     */
    protected TransmissionData.LoginData loginData;

    /**
     * Not final: LoginWithGuideState.refreshSession may replace it with the last stored login
     * type, and buildLoginError and the dialogs then read the new value.
     */
    protected LoginType loginType;
    protected String accountName;
    /**
     * Game id read once at construction; used as the storage key for each ServiceFactory built
     * here.
     */
    protected String cacheKey;
    protected boolean bindLogin =false;
    /**
     * Current stored login read once in the constructor and never refreshed, so later comparisons
     * use the account as it was when the presenter was created.
     */
    protected LoginUser savedAccount;

    /**
     * Filled by LoginListener.onSuccess. showLoginRetryDialog reuses them to rerun the login task,
     * and the 9001 failure paths pass apiUid on to onGuideLoginResult.
     */
    private String apiUid, accessToken;
    /**
     * Hub receiver with this presenter registered; canHandle lets the hub claim a LoginEventError,
     * and the failure paths stop when it does.
     */
    protected SecurityVerifyCallback eventHandler;

    /**
     * Reads the saved login and registers with the event hub right away, so both happen even if
     * startLogin is never called. The policy receives the scene only when loginData is non-null,
     * but it always receives the platform type.
     */
    public LoginPresenter(Activity activity, final PageNavigator callback, LoginType loginType, TransmissionData.LoginData loginData, LoginResultHandler loginView) {
        super();

        this.activity = activity;
        this.callback = callback;
        this.loginView = loginView;
        this.loginType = loginType;
        // Display name of the platform, substituted into the formatted error, retry and guide
        // messages.
        this.accountName = ThirdApiAuth.getLoginTypeName(this.activity, this.loginType);
        this.loginData = loginData;

        cacheKey = SdkContext.getInstance().getGameId();
        savedAccount = new ServiceFactory(this.activity, cacheKey).getLoginService().getCurrentLogin();
        this.eventHandler = createEventHandler(activity);
        if (loginData != null) {
            SdkContext.getPolicy().setLoginType(loginData.mode);
        }
        SdkContext.getPolicy().setPlatform(loginType);
    }

    /**
     * Precondition: state and apiManager must be set. When the platform is not supported, this
     * reports code 10006 to the host with a message chosen by type; for example
     * LINK_RESTORE_ACCOUNT_PGS gets an empty message, and any type not listed gets the
     * connect-error text formatted with accountName.
     */
    protected void startApiLogin() {
        if(!apiManager.isSupported(activity)) {
            String errorMsg = "";
            if(loginType == LoginType.VK) {
                errorMsg = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_vk_not_found);
            } else if(loginType == LoginType.WECHAT) {
                errorMsg = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_wechat_not_found);
            }else if(loginType == LoginType.TIKTOK) {
                errorMsg = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_tiktok_not_found);
            }
            else if(loginType == LoginType.TWITTER) {
                errorMsg = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_twitter_not_found);
            } else if(loginType == LoginType.LINK_RESTORE_ACCOUNT_PGS) {
                errorMsg = "";
            } else {
                errorMsg = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_connect_err, accountName);
            }
            state.onFailure(10006, new AlertInfo(10006, errorMsg));
            return;
        }

        // Re-initializes on every call, including retries reached from dialogs, using the current
        // scene.
        apiManager.init(activity, loginData.mode);

        // Bind, api-bind, switch-account and account-lookup scenes run the login through
        // runIfNotNull on the activity; every other scene calls loginWithListener directly.
        if (LoginScene.BIND_USER == loginData.mode
                || LoginScene.API_BIND == loginData.mode
                || LoginScene.SWITCH_ACCOUNT == loginData.mode || LoginScene.needsAccountLookup(loginData.mode)) {
            apiManager.runIfNotNull(activity, new Runnable() {
                @Override
                public void run() {
                    // Each attempt gets a new LoginListener. On success it stores apiUid and
                    // accessToken on this presenter and then calls startLoginTask.
                    apiManager.loginWithListener(activity, loginWithSavedAccount, new LoginListener(LoginPresenter.this));
                }
            });
        } else {
            apiManager.loginWithListener(activity, loginWithSavedAccount, new LoginListener(this));
        }
    }

    /**
     * True only in the LOGIN scene when the saved user has a uid and token and the same login
     * type. For example, a saved GUEST user with loginType GUEST gives true in LOGIN and false in
     * SWITCH_ACCOUNT.
     */
    protected boolean isLoginWithSavedAccount() {
        return LoginScene.LOGIN == loginData.mode && this.isSavedAccountValid(savedAccount, loginType);
    }

    /**
     * The PageEvent argument is ignored; only the payload type decides. Returning true tells the
     * hub the payload was consumed by starting the login task.
     */
    @Override
    public boolean accept(PageEvent s, JsonModel x) {
        if(x instanceof LoginParams2) {
            LoginParams2 loginParams = (LoginParams2) x;
            startLoginTask(loginParams.account, loginParams.ticket);
            return true;
        }
        return false;
    }

    /**
     * Static, so it holds the presenter explicitly; as a nested class it may write the presenter's
     * private apiUid and accessToken.
     */
    protected static class LoginListener implements AuthCallback {

        LoginPresenter presenter;

        public LoginListener(LoginPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSuccess(String account, String accessToken, Set<String> permissions) {
            // Stored before the task starts so that later retry dialogs can rerun the task with
            // the same credentials.
            presenter.apiUid = account;
            presenter.accessToken = accessToken;
            presenter.startLoginTask(account, accessToken);
        }

        @Override
        public void onFailure(LoginResult2 error) {
            // error is dereferenced, so a null failure is not accepted. Cancellation goes through
            // onLoginCancel with code 10003; every other failure type goes through buildLoginError
            // and carries that method's code.
            if (error.type == LoginResult2.FailureType.LOGIN_CANCEL) {
                presenter.onLoginCancel();
            } else {
                presenter.dealApiLoginFailed(error);
            }
        }
    }

    /**
     * Builds a cancel alert for the current login type and routes it as code 10003 to the host;
     * nothing happens when state is still null.
     */
    public void onLoginCancel() {
        Logger3.logDebug("dealApiLoginCancel");
        onLoginCallback(10003, buildLoginError(new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL)));
    }

    /**
     * Cancels right away, without giving the login context the chance to consume the key that
     * onBackKeyPressed gives it.
     */
    public void onBackPressed() {
        onLoginCancel();
    }

    /**
     * Overridable factory, built from loginType by default. A null result makes startLogin return
     * false.
     */
    protected LoginApiBase createApiManager() {
        return ThirdApiAuth.createLoginApi(this.loginType);
    }

    /**
     * Final, and it sets guideShown as a side effect. The guide host is chosen only for LOGIN or
     * AUTO_LOGIN when the saved user exists but has an empty token or is logged out, or when no
     * saved user exists but a stored account string is non-empty. For example, LOGIN with a saved
     * token "" gives the guide host, while SWITCH_ACCOUNT always gives ApiLoginState.
     */
    public final LoginSessionHost createLoginState() {
        boolean needsGuide = LoginScene.LOGIN == loginData.mode || LoginScene.AUTO_LOGIN == loginData.mode;

        ServiceFactory accountRepository = new ServiceFactory(activity, cacheKey);
        String cachedToken = accountRepository.getLoginService().getAccount();
        needsGuide = needsGuide && ((savedAccount != null && (TextUtils.isEmpty(savedAccount.token) || savedAccount.isLoggedOut()))||
                (savedAccount == null && !TextUtils.isEmpty(cachedToken)));
        if (needsGuide) {
            this.guideShown = true;
            return new LoginWithGuideState();
        } else {
            return new ApiLoginState();
        }
    }

    /**
     * The login context may consume the key first; if it returns false, or no manager exists, the
     * attempt is cancelled. Always returns true, so the caller treats the key as handled.
     */
    public boolean onBackKeyPressed() {
        if (this.apiManager != null) {
            if (!apiManager.asLoginContext().onBackPressed()) {
                onLoginCancel();
            }
        } else {
            onLoginCancel();
        }
        return true;
    }

    /**
     * Hook with no behaviour here; subclasses may override it.
     */
    public void onTouchEvent(MotionEvent event) {
    }

    /**
     * This forwarder and the ones below do nothing before apiManager exists.
     */
    public void onResume() {
        if (this.apiManager != null) {
            this.apiManager.asLoginContext().onResume();
        }
    }

    public void onPause() {
        if (this.apiManager != null) {
            this.apiManager.asLoginContext().onPause();
        }
    }

    public void onDestroy() {
        if (this.apiManager != null) {
            this.apiManager.asLoginContext().onDestroy();
        }
    }

    /**
     * Order matters. bindLogin and state must be set before isLoginWithSavedAccount and the later
     * branches read them, and refreshSession at the end needs both state and apiManager. On a null
     * manager it returns false after state has already been created, and guideShown may already be
     * true.
     */
    public final boolean startLogin() {

        this.bindLogin = LoginScene.isBindScene(loginData.mode);

        this.state = createLoginState();
        this.loginWithSavedAccount = isLoginWithSavedAccount();

        this.apiManager = createApiManager();
        if (apiManager != null) {
            // Initialized here with the scene; startApiLogin initializes it again before each
            // platform login.
            apiManager.init(activity, loginData.mode);
        }

        if (this.apiManager == null) {
            return false;
        }

        if (!bindLogin) {
            //不是绑定场景，需要初始化LineGame信息
            LineGameInitializer.getInstance().disableTrackUser();
        }

        // Compares both the enum and its code, so a saved type whose code equals the guest code
        // also counts as a guest.
        boolean isSavedAccount = savedAccount != null && (savedAccount.loginType == LoginType.GUEST || savedAccount.loginType.getCode() == LoginType.GUEST.getCode()) && !TextUtils.isEmpty(savedAccount.nickname);//标识有昵称的游客

        // START_NEW_GAME and QUICK_LOGIN always count as a change. LOGIN_BIND and SWITCH_ACCOUNT
        // count only for types other than GUEST and TOKEN, and every other scene does not count.
        boolean isChanged = false;
        if (loginData.mode == LoginScene.START_NEW_GAME || loginData.mode == LoginScene.QUICK_LOGIN) {
            isChanged = true;
        } else if (loginData.mode == LoginScene.LOGIN_BIND || loginData.mode == LoginScene.SWITCH_ACCOUNT) {
            isChanged = (loginType != LoginType.GUEST && loginType != LoginType.TOKEN);
        }

        // For lookup scenes the flag is narrowed to a real uid difference. Saved uid "a" with a
        // stored sdkUid "b" stays true; equal uids or no stored account make it false. It is only
        // narrowed, never set true here.
        if (LoginScene.needsAccountLookup(loginData.mode)) {
            UserSession result = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getAccount(loginData.loginName);
            if (isChanged) {
                isChanged = savedAccount != null && result != null && !result.sdkUid.equals(savedAccount.uid);
            }
        }
        // A nicknamed guest that would be replaced outside a bind scene must pass LoginFlow first,
        // and only onVerified continues into refreshSession. Failure and cancel finish with a
        // CancelEvent; cancel uses code 10003 with an empty message.
        if (isChanged && isSavedAccount && !bindLogin) {
            new LoginFlow().start(this.activity, SdkContext.getInstance().getGameId(), loginData.mode, this.savedAccount, new LoginFlow.LoginFlowListener() {
                @Override
                public void onFailure(AlertInfo error) {
                    loginView.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, error), loginData.getCallback());
                }

                @Override
                public void onCancel() {
                    loginView.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode, new AlertInfo(10003, "")), loginData.getCallback());
                }

                @Override
                public void onVerified() {
                    state.refreshSession();
                }
            });
        } else {
            state.refreshSession();
        }
        return true;
    }

    /**
     * For GUEST and TOKEN, error is dereferenced and must be non-null. Cancel maps to 10010 with
     * the cancel text, and anything else maps to 10006 with the network text. NT_EMAIL uses the
     * error's message, or the cancel text when error is null, with code 10010. NT_PASSPORT_WEB
     * gets 10010 with an empty message.
     */
    public AlertInfo buildLoginError(LoginResult2 error) {
        if (loginType == LoginType.GUEST || loginType == LoginType.TOKEN) {
            if (error.type == LoginResult2.FailureType.LOGIN_CANCEL) {
                return new AlertInfo(10010, ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__login_error_cancel));
            } else {
                return new AlertInfo(10006, ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__login_network_err_others));
            }
        } else if (loginType == LoginType.NT_EMAIL) {
            String message;
            if (error != null) {
                message = error.message;
            } else {
                message = ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__login_error_cancel);
            }

            return new AlertInfo(10010, message);
        } else if(loginType == LoginType.NT_PASSPORT_WEB) {
            String message = "";
            return new AlertInfo(10010, message);
        }else {
            // Other types default to 10006 and switch to 10010 only for a cancellation, so a null
            // error keeps 10006.
            int currentCode = 10006;

            if (error != null && error.type == LoginResult2.FailureType.LOGIN_CANCEL) {
                currentCode = 10010;
            }

            // The tag takes the connect-error text plus the error code, or -1 when the error or
            // its code is missing; getName becomes the message and getSuffix the displayMessage.
            TaggedName tag = new TaggedName.TaggedNameBuilder(SdkContext.getInstance().getGameId())
                    .setName(ResourceUtil.getFormattedString(this.activity, R.string.netease_mpay_oversea__login_connect_err, accountName))
                    .setSuffix(this.activity, (error != null && error.code != null) ? error.code : -1)
                    .build();

            AlertInfo alert = new AlertInfo(currentCode, tag.getName());
            alert.displayMessage = tag.getSuffix();
            // When the guide was shown, both message fields are replaced by the retry wording,
            // built the same way with the same code.
            if (guideShown) {
                TaggedName retryTag = new TaggedName.TaggedNameBuilder(SdkContext.getInstance().getGameId())
                        .setName(ResourceUtil.getFormattedString(this.activity, R.string.netease_mpay_oversea__login_connect_retry, accountName))
                        .setSuffix(this.activity, (error != null && error.code != null) ? error.code : -1)
                        .build();
                alert.message = retryTag.getName();
                alert.displayMessage = retryTag.getSuffix();
            }
            return alert;
        }
    }

    /**
     * Registers this presenter so accept receives hub payloads. It is called from the constructor,
     * so an override runs before any subclass field initializers.
     */
    protected SecurityVerifyCallback createEventHandler(Activity activity) {
        return EventHub.createEventHub(activity).registerReceiver(this);
    }

    /**
     * Needs a non-null user holding both uid and token, and an exact type match with the requested
     * login type.
     */
    private boolean isSavedAccountValid(LoginUser savedAccount, LoginType loginType) {
        return savedAccount != null && savedAccount.hasUidAndToken() && loginType == savedAccount.loginType;
    }

    /**
     * Activity results reach the platform login only through its login context; they are dropped
     * when no manager exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (apiManager != null) {
            apiManager.asLoginContext().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.apiManager != null) {
            this.apiManager.asLoginContext().onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * The code passed to the host comes from buildLoginError; for example, a non-cancel failure
     * for a non-guest type reaches state.onFailure as 10006.
     */
    protected void dealApiLoginFailed(LoginResult2 error) {
        Logger3.logDebug("dealApiLoginFailed");
        AlertInfo alert = buildLoginError(error);
        onLoginCallback(alert.code, alert);
    }

    /**
     * Creates apiManager and state when they are missing, so a LoginParams2 payload arriving
     * through accept can run the task even without startLogin. Both hosts' onFailure and
     * finishLogin later close the session opened here.
     */
    protected void startLoginTask(String account, String ticket) {
        SessionManager3.getInstance().getSession(activity);

        if (apiManager == null) {
            apiManager = createApiManager();
        }

        if (state == null) {
            state = createLoginState();
        }

        String _userId;
        String _sdkUid = null;
        String _sdkToken = null;
        // The guide branch sends null sdk uid and token with the flag false. The other branch
        // sends true and, for bind scenes, the credentials of the account being bound to.
        if (guideShown) {
            // User id is loginName for lookup scenes, otherwise the saved uid, or null when no
            // account is saved.
            _userId = LoginScene.needsAccountLookup(loginData.mode) ? loginData.loginName : savedAccount != null ? savedAccount.uid : null;
            this.loginTask = LoginRequestParams.create(apiManager.getPlatform(), ticket, null, null, _userId, false, loginData.mode, apiManager.buildParams(activity, account, ticket));
            loginTask.apiUid = account;
            loginTask.accessToken = ticket;
            Logger3.logDebug("Event:LoginTask state:" + state + ", this:" + this);
            // The outcome is delivered to state, whose onSuccess4, onFailure, onException or
            // onLogout then takes over.
            new LoginTask(activity, this.cacheKey, loginTask, false, state).execute();
        } else {
            // Bind credentials come from the quick-login store entry for loginName, or from the
            // saved account; either source may give null values.
            if (bindLogin) {
                if (LoginScene.needsAccountLookup(loginData.mode)) {
                    UserSession result = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getAccount(loginData.loginName);
                    _sdkUid = result != null ? result.sdkUid : null;
                    _sdkToken = result != null ? result.sdkToken : null;
                } else {
                    _sdkUid = savedAccount == null ? null : savedAccount.uid;
                    _sdkToken = savedAccount == null ? null : savedAccount.token;
                }
            }

            _userId = LoginScene.needsAccountLookup(loginData.mode) ? loginData.loginName : savedAccount != null ? savedAccount.uid : null;
            this.loginTask = LoginRequestParams.create(apiManager.getPlatform(), ticket, _sdkUid, _sdkToken, _userId, true, loginData.mode, apiManager.buildParams(activity, account, ticket));
            loginTask.apiUid = account;
            loginTask.accessToken = ticket;
            Logger3.logDebug("Event:LoginTask state:" + state + ", this:" + this);
            new LoginTask(activity, this.cacheKey, loginTask, false, state).execute();
        }
    }

    /**
     * With the policy's force-guest flag set, this skips the dialog and goes straight to forced
     * guest login with the failed type as fallback. Otherwise the confirm button takes that same
     * path, and retry returns a CancelEvent for the scene.
     */
    private void showConnectErrorDialog(final LoginScene scene, final AlertInfo error) {
        if (SdkContext.getPolicy().isForceGuestFlag()) {
            GuestLoginHandler.startGuestLogin(activity, new TransmissionData.LoginData(LoginScene.FORCE_LOGIN_GUEST, this.loginData.getCallback()).setFallbackType(this.loginType));
            loginView.finish();
        } else {
            String message = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_connect_err, accountName);
            new GuestAlertDialog().setPositiveButton(activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GuestLoginHandler.startGuestLogin(activity, new TransmissionData.LoginData(LoginScene.FORCE_LOGIN_GUEST, loginData.getCallback()).setFallbackType(loginType));
                    loginView.finish();
                }
            }).setRetryListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The message is cleared so the returned CancelEvent carries the error code
                    // without its text.
                    error.message = null;
                    loginView.finishWithResult(new LoginResultHandler.CancelEvent(scene, error), loginData.getCallback());
                }
            }).show(this.activity, message);
        }
    }

    /**
     * The first failure of a saved-account attempt made without the guide retries once through
     * startApiLogin. The flag is cleared before that call, so a second failure finishes with a
     * LogoutEvent instead of looping.
     */
    public void onLoginFailed(final LoginScene scene, final AlertInfo error) {
        apiManager.runIfNotNull(activity, new Runnable() {
            @Override
            public void run() {
                if (!guideShown && loginWithSavedAccount) {
                    Logger3.logDebug("api login failed, try to connect api service");
                    loginWithSavedAccount = false;
                    startApiLogin();
                } else {
                    loginView.finishWithResult(new LoginResultHandler.LogoutEvent(scene, error), loginData.getCallback());
                }
            }
        });
    }

    /**
     * Host used after the guide condition held. Its scene is read live from loginData.mode, unlike
     * ApiLoginState, which copies it.
     */
    private class LoginWithGuideState implements LoginSessionHost {

        @Override
        public LoginScene getSession() {
            return loginData.mode;
        }

        /**
         * Retry reruns the platform login without the saved account; confirm saves the newly
         * returned account and finishes. accountName fills both placeholders of the message.
         */
        private void showAccountChangedDialog(final String uid, final AccountInfo3 info) {
            String message = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__login_account_changed, accountName, accountName);
            String sure = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
            String retry = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_retry);
            DialogHelper.DialogBuilder.createDialog(activity, message, retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retryApiLogin();
                }
            }, sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAndFinishLogin(uid, info);
                }

            }).setActions("login_guide_thirdparty_changed", "confirm", "cancel").show();
        }

        /**
         * No saved account shows the new-guest tip. A saved guest when a non-guest type was
         * requested shows the already-bound tip. Every other case asks to fall back to guest.
         */
        private void showNewGuestCheck() {
            if (savedAccount == null) {
                String message = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__login_new_guest_tips);
                showStartNewGameDialog(message);
            } else if (LoginType.GUEST == savedAccount.loginType && LoginType.GUEST != loginType) {
                String message = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__login_guest_bounded_tips);
                showStartNewGameDialog(message);
            } else {
                showGuestConfirmDialog();
            }
        }

        /**
         * Confirm starts guest login in the LOGIN scene; cancel returns a CancelEvent with no
         * error.
         */
        private void showGuestConfirmDialog() {
            String sure = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__confirm_sure);
            String cancel = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__confirm_cancel);
            String message = ResourceUtil.getFormattedString(LoginPresenter.this.activity,
                    R.string.netease_mpay_oversea__login_guest_tips, LoginPresenter.this.accountName);
            DialogHelper.DialogBuilder.createDialog(LoginPresenter.this.activity, message,
                            sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startNewGameWithType(LoginScene.LOGIN);
                                }
                            },
                            cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    returnToLoginResult();
                                }
                            }
                    ).setActions("login_guide_fallback_guest", "confirm", "cancel")
                    .show();
        }

        /**
         * Confirm starts guest login in START_NEW_GAME_WITHOUT_GUIDE. The action tag is empty when
         * no account is saved.
         */
        private void showStartNewGameDialog(String message) {
            String sure = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__confirm_sure);
            String cancel = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__confirm_cancel);
            DialogHelper.DialogBuilder.createDialog(LoginPresenter.this.activity, message,
                    sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startNewGameWithType(LoginScene.START_NEW_GAME_WITHOUT_GUIDE);
                        }
                    },
                    cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnToLoginResult();
                        }
                    }).setActions(savedAccount == null ? "" : "login_guest_already_bind", "confirm", "cancel")
                    .show();
        }

        /**
         * Hands the same caller callback to guest login under the given scene, then finishes this
         * view.
         */
        private void startNewGameWithType(final LoginScene type) {
            apiManager.runIfNotNull(activity, new Runnable() {
                @Override
                public void run() {
                    GuestLoginHandler.startGuestLogin(activity, new TransmissionData.LoginData(type, loginData.getCallback()));
                    loginView.finish();
                }
            });
        }

        /**
         * CancelEvent for the current scene with no error attached.
         */
        private void returnToLoginResult() {
            loginView.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode), loginData.getCallback());
        }

        /**
         * Clears the saved-account flag before rerunning, so loginWithListener receives false.
         */
        private void retryApiLogin() {
            loginWithSavedAccount = false;
            apiManager.runIfNotNull(activity, new Runnable() {
                @Override
                public void run() {
                    startApiLogin();
                }
            });
        }

        /**
         * GUEST starts the platform login at once. UNKNOWN, or a platform the policy lacks, shows
         * the expired dialog with code 1003. Every other type shows the login guide dialog for the
         * platform.
         */
        @Override
        public void refreshSession() {
            if (loginType == LoginType.GUEST) {
                startApiLogin();
            } else if (loginType == LoginType.UNKNOWN || !SdkContext.getPolicy().hasPlatform(loginType)) {
                AlertInfo error = new AlertInfo(1003,
                        GoogleLoginSupport.getStringResource(LoginPresenter.this.activity,
                                R.string.netease_mpay_oversea__login_expired));
                DialogHelper.DialogBuilder.fromAlertInfo(LoginPresenter.this.activity, error, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // In AUTO_LOGIN, confirm clears forced guest and cancels; in other scenes
                        // it opens the user-center flow and finishes this view.
                        if (LoginScene.AUTO_LOGIN == loginData.mode) {
                            SdkContext.getPolicy().forceGuestFlag.set(false);
                            returnToLoginResult();
                        } else {
                            MpayLauncher.openHomeHome(LoginPresenter.this.activity,
                                    new TransmissionData.LoginData(LoginScene.USER_CENTER, loginData.getCallback()));
                            loginView.finish();
                        }
                    }
                }).setActions("login_guide_token_invalid", "login", "close").show();
            } else {
                String message;

                // The message is the guide text when permission retry is enabled; otherwise it is
                // loginName, or the expired text when loginName is empty.
                if (SdkContext.getSettings().enableRequestPermissionRetry) {
                    message = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__login_guide_msg);
                } else {
                    message = loginData.loginName;
                    if (TextUtils.isEmpty(message)) {
                        message = ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__login_expired);
                    }
                }
                // loginType is replaced by the stored last type when that type is known and the
                // policy has the current loginType. The new value is then used for the dialog, its
                // button and every later read of the field.
                LoginType lastLoginType = new ServiceFactory(LoginPresenter.this.activity, LoginPresenter.this.cacheKey).getLoginService().getLoginType();
                if (lastLoginType != LoginType.UNKNOWN && SdkContext.getPolicy().hasPlatform(loginType)) {
                    loginType = lastLoginType;
                }
                new AlertDialogHelper().setEvents("login_guide", "login", "close").show(LoginPresenter.this.activity,
                        message, loginType,
                        ChannelItem.createButtonInfo(LoginPresenter.this.activity, loginType, false),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startApiLogin();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Close path: captcha required clears forced guest and cancels.
                                // Otherwise, with retry enabled outside AUTO_LOGIN it runs the
                                // guest check; else it cancels, clearing forced guest only in
                                // AUTO_LOGIN.
                                final boolean finishCancel = SdkContext.getSettings().enableRequestPermissionRetry
                                        && LoginScene.AUTO_LOGIN != getSession();
                                if (SdkContext.getPolicy().isCaptchaRequired()) {
                                    SdkContext.getPolicy().forceGuestFlag.set(false);
                                    returnToLoginResult();
                                } else if (finishCancel) {
                                    showNewGuestCheck();
                                } else {
                                    if (LoginScene.AUTO_LOGIN == getSession()) {
                                        SdkContext.getPolicy().forceGuestFlag.set(false);
                                    }
                                    returnToLoginResult();
                                }
                            }
                        });
            }
        }

        /**
         * A new guest is reported at once with platform GUEST and is not saved here. A saved
         * non-empty uid different from info.userId asks about the account change. Anything else is
         * saved and finished.
         */
        @Override
        public void onSuccess4(String account, AccountInfo3 info, boolean isNewGuest) {
            Logger3.logDebug("Event:LoginWithGuideStateImpl：onSuccess");
            if (isNewGuest) {
                Logger3.logDebug("Event:LoginWithGuideStateImpl：onSuccess ：isNewGuest");
                info.platform = LoginType.GUEST;
                loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, account, info), loginData.getCallback());
            } else if (savedAccount != null
                    && !TextUtils.isEmpty(savedAccount.uid)
                    && !info.userId.equals(savedAccount.uid)) {
                Logger3.logDebug("Event:LoginWithGuideStateImpl：onSuccess ：switch user");
                showAccountChangedDialog(account, info);
            } else {
                Logger3.logDebug("Event:LoginWithGuideStateImpl：onSuccess ：last user");
                saveAndFinishLogin(account, info);
            }
        }

        /**
         * Builds the stored user from the server info, with the saved account as its previous info
         * and the scene as its bind source. The account details come from the policy when it has
         * an entry for the uid.
         */
        private void saveAndFinishLogin(String account, AccountInfo3 info) {
            final LoginUser user = new LoginUser.LoginInfoBuilder(info.userId, info.nickname, info.sessionId, info.token, loginType, info.extra, info.loginTypes, info.verified)
                    .setExtraInfo(info.extra).setPreviousInfo(savedAccount).setAccount(info.token)
                    .setDeviceStatus(info.type).setMinorStatus(info.errorCode).setBindState(info.loginCount)
                    .setBindSource(loginData.mode)
                    .build();
            AccountInfo2 accountInfo = SdkContext.getPolicy().getAccount(user.uid);
            if (accountInfo != null) {
                user.accountInfo = accountInfo.resolveInfo(user.loginType);
            }
            // Guests needing storage permission see the permission page first. Saving and
            // finishing happen in its callback whatever allowed is, so the result waits until the
            // page answers.
            if (user.loginType == LoginType.GUEST && SdkContext.getPolicy().needsStoragePermission(activity)) {
                PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                    @Override
                    public void onResult(boolean allowed) {
                        new ServiceFactory(LoginPresenter.this.activity, LoginPresenter.this.cacheKey).getLoginService().saveLogin(user);
                        info.platform = user.loginType;
                        loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, account, info), loginData.getCallback());
                    }
                });
            } else {
                new ServiceFactory(LoginPresenter.this.activity, LoginPresenter.this.cacheKey).getLoginService().saveLogin(user);
                info.platform = user.loginType;
                Logger3.logDebug("Event:LoginWithGuideStateImpl：onSuccess ：finishWithResult");
                loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, account, info), loginData.getCallback());
            }
        }

        /**
         * Delegates to onLoginFailed, which may retry once without the guide or finish with a
         * LogoutEvent.
         */
        @Override
        public void onLogout(AlertInfo error) {
            LoginPresenter.this.onLoginFailed(getSession(), error);
        }

        /**
         * Closes the session before branching. Code 9001 ends the attempt through
         * onGuideLoginResult. For every other code, showErrorDialog reads error.code, so error
         * must be non-null unless the code is 10007.
         */
        @Override
        public void onFailure(int code, AlertInfo error) {
            Logger3.logDebug("LoginWithGuideStateImpl:" + code);
            SessionManager3.getInstance().closeSession();
            if (code == 9001) {
                onGuideLoginResult(apiUid, loginData, error);
            } else {
                boolean allowRetry = SdkContext.getSettings().enableRequestPermissionRetry &&
                        LoginScene.AUTO_LOGIN != getSession();
                // True only in AUTO_LOGIN for 10002 or 10004; it becomes the force-guest flag
                // value when the attempt is cancelled.
                boolean finishCancel = LoginScene.AUTO_LOGIN == getSession() && (code == 10002 || code == 10004);
                // For 10007, a missing error becomes a 10006 alert, and an empty message gets the
                // unsupported text, so the retry dialog always has text.
                if (code == 10007) {
                    if (error == null) {
                        error = new AlertInfo(10006, "");
                    }
                    if (TextUtils.isEmpty(error.message)) {
                        error.message = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_google_unsupported);
                    }
                }
                showErrorDialog(allowRetry, finishCancel, error);
            }
        }

        /**
         * Here finishCancel is the reverse of onFailure's: true in every scene except AUTO_LOGIN.
         * For example, a LOGIN exception cancelled without retry sets forced guest to true.
         */
        @Override
        public void onException(AlertInfo error) {
            boolean allowRetry = SdkContext.getSettings().enableRequestPermissionRetry &&
                    LoginScene.AUTO_LOGIN != getSession();
            boolean finishCancel = LoginScene.AUTO_LOGIN != getSession();
            showErrorDialog(allowRetry, finishCancel, error);
        }

        /**
         * Codes 10014, 10013 and 10003 show an alert whose confirm clears forced guest and
         * cancels. An empty message cancels silently after setting forced guest to finishCancel.
         * Anything else offers retry or cancel.
         */
        private void showErrorDialog(final boolean allowRetry, final boolean finishCancel, AlertInfo error) {
            if (10014 == error.code
                    || 10013 == error.code
                    || 10003 == error.code) {
                DialogHelper.DialogBuilder.fromAlertInfo(activity, error, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        SdkContext.getPolicy().forceGuestFlag.set(false);
                        returnToLoginResult();
                    }
                }).show();
            } else if (TextUtils.isEmpty(error.message)) {
                SdkContext.getPolicy().forceGuestFlag.set(finishCancel);
                returnToLoginResult();
            } else {
                String retry = ResourceUtil.getString(activity,
                        R.string.netease_mpay_oversea__confirm_retry);
                String cancel = ResourceUtil.getString(LoginPresenter.this.activity,
                        R.string.netease_mpay_oversea__confirm_cancel);
                DialogHelper.DialogBuilder.createDialog(activity, error.message, retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryApiLogin();
                    }
                }, cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With retry allowed, cancel goes to the guest check instead of returning
                        // straight to the caller.
                        if (allowRetry) {
                            showNewGuestCheck();
                        } else {
                            SdkContext.getPolicy().forceGuestFlag.set(finishCancel);
                            returnToLoginResult();
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Host used when no guide is needed. The scene is copied at construction, and the retry dialog
     * may switch it to LOGIN.
     */
    private class ApiLoginState implements LoginSessionHost {
        LoginScene type;

        public ApiLoginState() {
            this.type = loginData.mode;
        }

        @Override
        public LoginScene getSession() {
            return this.type;
        }

        @Override
        public void refreshSession() {
            startApiLogin();
        }

        /**
         * Confirm reruns the login task with the stored apiUid and accessToken; cancel hands over
         * to guest login in the LOGIN scene.
         */
        private void showLoginRetryDialog(final AlertInfo error) {

            String message = error.message;
            String sure = ResourceUtil.getString(LoginPresenter.this.activity,
                    R.string.netease_mpay_oversea__confirm_sure);

            String cancel = ResourceUtil.getString(LoginPresenter.this.activity,
                    R.string.netease_mpay_oversea__confirm_cancel);

            DialogHelper.DialogBuilder.createDialog(LoginPresenter.this.activity, message, sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // startLoginTask builds its request from loginData.mode, so this change only
                    // affects this host's later branching and the scene reported in its events.
                    type = LoginScene.LOGIN;
                    startLoginTask(apiUid, accessToken);
                }
            }, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    apiManager.runIfNotNull(activity, new Runnable() {
                        @Override
                        public void run() {
                            GuestLoginHandler.startGuestLogin(activity, new TransmissionData.LoginData(LoginScene.LOGIN, loginData.getCallback()));
                            loginView.finish();
                        }
                    });
                }
            }).show();
        }

        /**
         * A single confirm button that finishes the login as is, with the same info and new-guest
         * flag.
         */
        private void showSameAccountWarning(final String uid, final AccountInfo3 info, final boolean isNewGuest) {
            DialogHelper.DialogBuilder.createSingleButtonDialog(LoginPresenter.this.activity,
                    ResourceUtil.getFormattedString(LoginPresenter.this.activity,
                            R.string.netease_mpay_oversea__switch_same_account_warning,
                            LoginPresenter.this.accountName),
                    ResourceUtil.getString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLogin(uid, info, isNewGuest);
                        }
                    }).show();
        }

        /**
         * The event handler always sees the info first, and its result is ignored here. A
         * non-empty email outside BIND_WITH_TICKET is shown in an alert, and switch handling waits
         * for its confirm.
         */
        @Override
        public void onSuccess4(final String uid, final AccountInfo3 info, final boolean isNewGuest) {
            Logger3.logDebug("Event:ApiStateImpl：onSuccess");

            eventHandler.canHandle(new LoginEventError(info));

            if (!TextUtils.isEmpty(info.email) && LoginScene.BIND_WITH_TICKET!=this.type) {
                Logger3.logDebug("Event:ApiStateImpl：onSuccess");
                DialogHelper.DialogBuilder.createAlert(activity, info.email, null, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleSwitchAccount(uid, info, isNewGuest);
                    }
                }).show();
            } else {
                Logger3.logDebug("Event:ApiStateImpl：filterSameAccounts");
                handleSwitchAccount(uid, info, isNewGuest);
            }
        }

        /**
         * Closes the session, then sets platform only when it is UNKNOWN: GUEST for a new guest,
         * otherwise loginType. The event reports this host's scene, not loginData.mode.
         */
        private void finishLogin(String uid, AccountInfo3 info, boolean isNewGuest) {
            SessionManager3.getInstance().closeSession();
            LoginType type = isNewGuest ? LoginType.GUEST : loginType;
            info.platform = LoginType.UNKNOWN == info.platform ? type : info.platform;
            loginView.finishWithResult(new LoginResultHandler.LoginSuccessEvent(this.type, uid, info), loginData.getCallback());
        }

        /**
         * In SWITCH_ACCOUNT for a non-guest, non-INHERIT type, the same uid with info not
         * error-free shows the warning. Saved "a" returning "a" warns; saved "a" returning "b"
         * falls through.
         */
        private void handleSwitchAccount(String uid, AccountInfo3 info, boolean isNewGuest) {
            if ( savedAccount != null &&
                    !(loginType == LoginType.GUEST || loginType == LoginType.INHERIT)
                    && LoginScene.SWITCH_ACCOUNT == type
                    && TextUtils.equals(savedAccount.uid, info.userId) && !info.isErrorFree()) {
                showSameAccountWarning(uid, info, isNewGuest);
            } else if (LoginScene.SWITCH_ACCOUNT == type
                    || (savedAccount != null && LoginScene.LOGIN_BIND == type
                    && !TextUtils.equals(savedAccount.uid, info.userId))) {
                SdkConfigStore accountConfigService = new ServiceFactory(LoginPresenter.this.activity, SdkContext.getInstance().getGameId()).getSdkConfigService();
                SessionFlags config = accountConfigService.getConfig();
                config.reset();
                accountConfigService.saveConfig(config);
                finishLogin(uid, info, isNewGuest);
            } else {
                finishLogin(uid, info, isNewGuest);
            }
        }

        /**
         * Reports the failure with this host's current scene, which may already have been switched
         * to LOGIN.
         */
        @Override
        public void onLogout(AlertInfo error) {
            LoginPresenter.this.onLoginFailed(this.type, error);
        }

        /**
         * QUERY offers a retry. Other scenes cancel for GUEST, NT_PASSPORT_WEB, INHERIT or a scene
         * the policy does not enable; otherwise they show the connect-error dialog.
         */
        @Override
        public void onException(final AlertInfo error) {
            if (LoginScene.QUERY == this.type) {
                showLoginRetryDialog(error);
            } else {
                apiManager.runIfNotNull(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (loginType == LoginType.GUEST ||
                                loginType == LoginType.NT_PASSPORT_WEB ||
                                loginType == LoginType.INHERIT || !SdkContext.getPolicy().isLoginEnabledFor(type)) {
                            loginView.finishWithResult(new LoginResultHandler.CancelEvent(type, error), loginData.getCallback());
                        } else {
                            showConnectErrorDialog(type, error);
                        }
                    }
                });
            }
        }

        /**
         * Closes the session first. 9001 ends through onGuideLoginResult, and QUERY goes to guest
         * login or a retry dialog. QUICK_LOGIN_GUIDE defers to the event handler, then treats
         * 10011 as retryable. Everything else is decided inside runIfNotNull.
         */
        @Override
        public void onFailure(final int code, final AlertInfo error) {
            Logger3.logDebug("ApiStateImpl:" + code);
            SessionManager3.getInstance().closeSession();
            if (code == 9001) {
                onGuideLoginResult(apiUid, loginData, error);
            } else if (LoginScene.QUERY == this.type) {
                // Codes 10007, 10009 and 10008 go straight to guest login in the LOGIN scene with
                // no dialog.
                if (code == 10007 || code == 10009 ||
                        code == 10008) {
                    apiManager.runIfNotNull(activity, new Runnable() {
                        @Override
                        public void run() {
                            GuestLoginHandler.startGuestLogin(activity, new TransmissionData.LoginData(LoginScene.LOGIN, loginData.getCallback()));
                            loginView.finish();
                        }
                    });
                } else {
                    // Any other QUERY failure asks the user to retry the platform login or confirm
                    // the fallback to guest login.
                    String message = ResourceUtil.getFormattedString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__login_guest_tips, LoginPresenter.this.accountName);
                    String retry = ResourceUtil.getString(LoginPresenter.this.activity,
                            R.string.netease_mpay_oversea__confirm_retry);
                    String sure = ResourceUtil.getString(LoginPresenter.this.activity,
                            R.string.netease_mpay_oversea__confirm_sure);
                    DialogHelper.DialogBuilder.createDialog(LoginPresenter.this.activity, message,
                            retry, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loginWithSavedAccount = false;
                                    apiManager.runIfNotNull(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            startApiLogin();
                                        }
                                    });
                                }
                            },
                            sure, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    apiManager.runIfNotNull(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            GuestLoginHandler.startGuestLogin(activity, new TransmissionData.LoginData(LoginScene.LOGIN, loginData.getCallback()));
                                            loginView.finish();
                                        }
                                    });
                                }
                            }).setActions("login_guide_fallback_guest", "confirm", "cancel").show();
                }
            } else if (LoginScene.QUICK_LOGIN_GUIDE == this.type &&
                    (eventHandler.canHandle(new LoginEventError(error)))) {
                // the event handler has taken over this error
            } else if (LoginScene.QUICK_LOGIN_GUIDE == this.type && null != error && 10011 == error.code) {
                // Reached only when the handler did not claim the error and its code is 10011.
                String retry = ResourceUtil.getString(LoginPresenter.this.activity,
                        R.string.netease_mpay_oversea__confirm_retry);

                String sure = ResourceUtil.getString(LoginPresenter.this.activity,
                        R.string.netease_mpay_oversea__confirm_sure);

                // Only a null message falls back to the formatted retry text; an empty string is
                // shown as is.
                String message = error.message == null ? ResourceUtil.getFormattedString(LoginPresenter.this.activity, R.string.netease_mpay_oversea__login_connect_retry, LoginPresenter.this.accountName) : error.message;
                DialogHelper.DialogBuilder.createDialog(LoginPresenter.this.activity, message,
                        retry, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginWithSavedAccount = false;
                                apiManager.runIfNotNull(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        startApiLogin();
                                    }
                                });
                            }
                        }, sure, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                apiManager.runIfNotNull(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancel finishes the view without sending any result
                                        // event to the caller.
                                        loginView.finish();
                                    }
                                });
                            }
                        }).setActions("login_guide_thirdparty_failed", "confirm", "cancel").show();
            } else {
                apiManager.runIfNotNull(activity, new Runnable() {
                    @Override
                    public void run() {
                        // The handler gets first claim; when it takes the error, nothing else
                        // happens here.
                        if ( eventHandler.canHandle(new LoginEventError(error))) {
                        } else if (loginType == LoginType.GUEST ||
                                loginType == LoginType.NT_PASSPORT_WEB ||
                                loginType == LoginType.INHERIT || !SdkContext.getPolicy().isLoginEnabledFor(type)) {
                            loginView.finishWithResult(new LoginResultHandler.CancelEvent(type, error), loginData.getCallback());
                        } else {
                            showConnectErrorDialog(type, error);
                        }
                    }
                });
            }
        }
    }

    /**
     * 第三方账号登录
     */
    public final boolean showLoginGuide(LoginType loginType, AlertInfo error) {
        // The parameter shadows the loginType field. The message falls back to the guide text when
        // error or its message is empty. UNKNOWN and MORE return false without opening anything;
        // any other type opens the flow for its code with the current scene and message.
        final String message = (error == null || TextUtils.isEmpty(error.message)) ? ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guide_msg) : error.message;
        if (LoginType.UNKNOWN == loginType || LoginType.MORE == loginType) {
            return false;
        } else {
            MpayLauncher.openFlowWithType(activity,loginType.getCode(), new TransmissionData.LoginData(loginData.mode, message,loginData.getCallback()));
        }
        return true;
    }

    /**
     * Entry for cancel and platform failures. It is dropped when no host exists yet, so failures
     * before state is set are not reported.
     */
    public void onLoginCallback(int code, AlertInfo error) {
        if (state != null) {
            state.onFailure(code, error);
        }
    }

    /**
     * The CancelEvent takes its scene from data but its callback from this presenter's loginData.
     */
    public void onGuideLoginResult(String account, final TransmissionData.LoginData data, final AlertInfo error) {
        apiManager.runIfNotNull(activity, new Runnable() {
            @Override
            public void run() {
                loginView.finishWithResult(new LoginResultHandler.CancelEvent(data.mode, error), loginData.getCallback());
            }
        });
    }
}
