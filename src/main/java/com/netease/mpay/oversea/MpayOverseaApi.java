/*
 * Exposes account, payment and settings operations to a game, with every operation bound to the
 * Activity and game id held by the instance. The constructor sets up the shared singletons once.
 * Most public methods then log, record an API-entry event with AnalyticsTracker, throw a checked
 * Exception for a null callback, reject repeat calls via ClickThrottle, and open a page through
 * MpayLauncher with a TransmissionData.LoginData. Each page gets an anonymous adapter that
 * forwards results to the caller while adding analytics, Monitor traces and a post-login report
 * through notifyLoginType. The current login is read afresh from ServiceFactory on every call
 * rather than cached here.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.httpdns.HttpDns;
import com.netease.mpay.oversea.thirdapi.LineGameLogin;
import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.trackers.TrackerConsts;
import com.netease.mpay.oversea.ui.AccountActions;
import com.netease.mpay.oversea.ui.PermissionPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.OnSpanClickListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the host Activity, its application Context and the game id. All other state lives in
 * singletons such as SdkContext, AnalyticsTracker and Monitor, so two instances share the policy
 * platform and the trace callbacks.
 */
public class MpayOverseaApi {
    /**
     * Page keys understood by presentUserCenterFromViewController. Any other string, including
     * "home", is opened there as a custom user-center tab.
     */
    public static final String PAGE_SWITCH_ACCOUNT = "switch";
    public static final String PAGE_USER_CENTER = "user_center";
    public static final String PAGE_RESTORE_ACCOUNT = "restore_account";
    public static final String PAGE_SECURITY_EMAIL = "security_email";
    public static final String PAGE_BIND = "bind";

    /**
     * Host Activity used to launch every page and to build each ServiceFactory. It is replaced
     * only through updateActivity, which ignores null, so after a successful construction it is
     * never null.
     */
    private Activity activity;
    /**
     * Application Context captured once in the constructor. Unlike activity it is not changed by
     * updateActivity, and it is what updateConfig and the tracker setup receive, so it outlives
     * the host Activity.
     */
    private Context appContext;
    /**
     * Game id passed to ServiceFactory, TokenRefresher and the account actions. It starts as
     * config.gameId and is replaced by updateConfig, so pages opened after an update use the new
     * id.
     */
    private String gameId;

    /**
     * Initialisation order matters here. The activity field must be set before the SdkContext,
     * ResourceUtil, BoltrendManager and RestoreProxy calls read this.activity. The SDK context
     * helper is ensured before LinkAccountManager and SdkContext.init run. The unused argument is
     * passed straight into SdkContext.init.
     */
    public MpayOverseaApi(Activity activity, String unused, GameConfig config) {
        Logger3.logInfo("MpayOverseaApi", "enter");
        // A Java assert only runs when assertions are enabled. With them off, a null activity
        // passes here and the constructor then fails at getApplicationContext with a
        // NullPointerException.
        assert (activity != null);
        updateActivity(activity);
        this.appContext = activity.getApplicationContext();
        this.gameId = config.gameId;

        SdkContext.getInstance().ensureHelper(activity);
        LinkAccountManager.getInstance().init(activity);
        SdkContext.getInstance().init(this.activity, unused, config);
        BitmapLoader.getInstance().init(activity, this.gameId);
        // Plugin resources are set up with config.jfGameId and the config debug flag, while
        // BitmapLoader above and RestoreProxy below take the plain game id.
        ResourceUtil.initPluginWithLanguage(config.jfGameId, this.activity, this.activity.getResources(), config.debug);
        // The URL is registered before HttpDns.init is called. init reads the debug state only
        // after SdkContext.init above has applied the config.
        HttpDns.getInstance().registerUrl("https://sdk-os.mpsdk.easebar.com");
        HttpDns.getInstance().init(activity, config.jfGameId, 1, SdkContext.getInstance().isDebugSet());
        BoltrendManager.getInstance().init(this.activity);
        RestoreProxy.getInstance().init(this.activity, this.gameId);
    }

    /**
     * 绑定的Activity是否不可用
     *
     * @return true Activity为空或正在关闭，false Activity可用
     */
    public boolean isNeedInit() {
        // Returns true when no Activity is bound or the bound one is finishing. shouldAutoLogin
        // and refresh throw on true, getCurrentUser returns null, and openFeedback returns without
        // calling back.
        return (this.activity == null || this.activity.isFinishing());
    }

    public boolean isProtocolSilentMode() {
        return SdkContext.getPolicy().isTwoStepRequired();
    }

    public String getRegion() {
        return SdkContext.getPolicy().getLoginUrl();
    }

    /**
     * 更新绑定的Activity，传入null时保持原值
     *
     * @param activity
     */
    public void updateActivity(Activity activity) {
        // A null argument is ignored, so the previously bound Activity keeps serving all calls; an
        // instance cannot be unbound this way.
        if (activity == null) {
            return;
        }
        this.activity = activity;
    }

    /**
     * 开启或关闭SDK调试模式
     *
     * @param enable true 开启，false 关闭
     */
    public void enableDebugMode(boolean enable) {
        Logger3.logInfo("enableDebugMode", "" + enable);
        SdkContext.getInstance().setDebugMode(enable);
    }

    /**
     * Always returns false and changes nothing.
     */
    public boolean reset() {
        return false;
    }

    /**
     * 设置皮肤包路径
     *
     * @param path 皮肤包路径
     */
    public void setSkinPath(String path) {
        Logger3.logInfo("setSkinPath", path);
        AnalyticsTracker.getInstance().trackApiEntry("setSkinPath");
        // The path is handed to SdkContext.setServerUrl as given; null or empty values pass
        // through unchanged.
        SdkContext.getInstance().setServerUrl(path);
    }

    @Deprecated
    public void enableSaveImageData(boolean enable) {
        Logger3.logInfo("enableSaveImageData", "" + enable);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("enableSaveImageData");
        // The flag goes to SdkContext.setDebugFlag. Like the two methods below, this only stores a
        // value in SdkContext after recording the API entry.
        SdkContext.getInstance().setDebugFlag(enable);
    }

    /**
     * 开启权限请求重试
     *
     * @param enable true：重试，false：不重试
     */
    public void enablePermissionRetry(boolean enable) {
        Logger3.logInfo("enablePermissionRetry", "" + enable);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("enablePermissionRetry");
        SdkContext.getInstance().setClientDebug(enable);
    }

    /**
     * 是否请求存储卡权限
     *
     * @param enable true：请求，false：不请求
     */
    public void enableRequestSdcardPermission(boolean enable) {
        Logger3.logInfo("enableRequestSdcardPermission", "" + enable);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("enableRequestSdcardPermission");
        SdkContext.getInstance().setPrivacyAccepted(enable);
    }

    /**
     * 更新SDK配置，传入null时忽略
     *
     * @param newConfig
     */
    public void updateConfig(GameConfig newConfig) {
        Logger3.logInfo("updateConfig", "enter");
        AnalyticsTracker.getInstance().trackApiEntry("updateConfig");
        // A null config is ignored, but the API entry has already been tracked above. For a
        // non-null config the local game id is updated first, then SdkContext receives the
        // application Context rather than the Activity.
        if (newConfig != null) {
            this.gameId = newConfig.gameId;
            SdkContext.getInstance().updateConfig(this.appContext, newConfig);
        }
    }

    /**
     * 进入登录页面
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void login(MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("login", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("login");
        // A null callback is reported by throwing, before any login start is tracked, because
        // failures would have nowhere to go.
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        // When ClickThrottle.checkCaller() returns true, the call ends here with code 1000 and
        // type 102 through onFailure. No page opens and no login start is tracked.
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have already called login().", 102);
            return;
        }
        // The platform is reset to UNKNOWN before the page opens, so the getPlatform reads in the
        // callbacks below see the platform picked during this flow, not one left from an earlier
        // call.
        SdkContext.getPolicy().setPlatform(LoginType.UNKNOWN);
        AnalyticsTracker.getInstance().trackLoginStart();
        Monitor.getInstance().traceLoginStart(LoginScene.LOGIN.name());
        // The adapter passed here handles every outcome of the login page. Its notifyFailure
        // reopens the same page with the same adapter, so a retry reports through these same
        // handlers.
        MpayLauncher.openFlowType0(this.activity, new TransmissionData.LoginData(LoginScene.LOGIN, new LoginCallbackAdapter2() {
            @Override
            public void onLoginInfo(LoginUser loginInfo) {
                // Login info delivered before completion starts a TokenRefresher for that user,
                // with the current Activity and game id.
                new TokenRefresher(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId, loginInfo).refresh();
            }

            @Override
            public void notifyFailure(int errorCode, String errorDesc, int errorCodeType) {
                // Reopens the login page with LoginScene.LOGIN and this same adapter instead of
                // passing the failure on, so the game callback hears nothing of this event.
                MpayLauncher.openFlowType0(MpayOverseaApi.this.activity, new TransmissionData.LoginData(LoginScene.LOGIN, this));
            }

            @Override
            public void onFailure(int reason, String info, int type) {
                // Reads the platform picked during the flow. It may be null, so each use below is
                // guarded, and the analytics outcome is recorded as "cancel".
                LoginType type2 = SdkContext.getPolicy().getPlatform();
                AnalyticsTracker.getInstance().trackLoginFinish(type2 != null ? type2.getCode() : null, "cancel");
                loginCallback.onFailure(reason, info, type);
                // The Monitor trace is sent after the caller has been told, with 10 and the
                // failure reason as its last two values.
                Monitor.getInstance().traceLoginDone(LoginScene.LOGIN.name(), type2 != null ? (type2.isLoginable() ? type2.getName() : "unknown") : "", "", 10, reason);
            }

            @Override
            public void onUserLogout() {
                // The platform is read before reportLoginCancel records the cancel with that same
                // platform. Then the caller is told, user tracking is disabled, and the trace goes
                // out with 10 and 100.
                LoginType type = SdkContext.getPolicy().getPlatform();
                reportLoginCancel();
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
                Monitor.getInstance().traceLoginDone(LoginScene.LOGIN.name(), type != null ? (type.isLoginable() ? type.getName() : "unknown") : "", "", 10, 100);
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                // Success order: the analytics user id is set before the finish event is tracked.
                // Then notifyLoginType reports the login, the caller is told, and the trace is
                // sent with the uid.
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                notifyLoginType(LoginScene.LOGIN);
                loginCallback.onLoginSuccess(user);
                LoginType type = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(LoginScene.LOGIN.name(), type.isLoginable() ? type.getName() : "unknown", user.uid, 0, 0);
            }

            @Override
            public void onLoginEvent(String eventType, User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                try {
                    // The toast for the event type sits in a Throwable catch, so a display failure
                    // cannot stop the success from being delivered below.
                    DialogHelper.DialogBuilder.createToast(MpayOverseaApi.this.activity, eventType).show();
                } catch (Throwable ignored) {
                }
                // An event login reaches the caller as an ordinary onLoginSuccess, but without the
                // notifyLoginType report that a plain success performs.
                loginCallback.onLoginSuccess(user);
                LoginType type = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(LoginScene.LOGIN.name(), type.isLoginable() ? type.getName() : "unknown", user.uid, 0, 0);
            }
        }));
    }

    /**
     * 根据渠道登录，进入登录页面。
     *
     * @param channelId 渠道id
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void channelLogin(int channelId, MpayLoginCallback loginCallback) throws Exception {
        // Routes through loginWithChannel with LoginScene.LOGIN_BIND. A channel id that maps to an
        // unknown type fails there with code 1003.
        loginWithChannel(channelId, LoginScene.LOGIN_BIND, loginCallback);
    }

    /**
     * 进入账号切换界面
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void presentAccountSwitch(MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("presentAccountSwitch", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("presentAccountSwitch");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        // Same throttle rule as login, with its own message.
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have already called presentAccountSwitch().", 102);
            return;
        }

        // Only failure, logout, dialog finish and success are overridden here; other adapter
        // events keep LoginCallbackAdapter2's own behaviour.
        MpayLauncher.openSwitch(this.activity, new TransmissionData.LoginData(LoginScene.SWITCH_ACCOUNT, new LoginCallbackAdapter2() {
            @Override
            public void onFailure(int reason, String info, int type) {
                loginCallback.onFailure(reason, info, type);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                // No login start was tracked before this page opened, so the start is recorded
                // here, just before the finish, and only for a successful switch.
                AnalyticsTracker.getInstance().trackLoginStart();
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                notifyLoginType(LoginScene.SWITCH_ACCOUNT);
                loginCallback.onLoginSuccess(user);
            }
        }));
    }

    /**
     * 打开用户中心的指定标签页
     *
     * @param customTab
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void openCustomTab(String customTab, MpayLoginCallback loginCallback) throws Exception {
        // Logged and tracked under the name openUserCenter. openUserCenter, custom tabs and the
        // default case of presentUserCenterFromViewController therefore all appear as one entry.
        Logger3.logInfo("openUserCenter", "enter:" + customTab);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("openUserCenter");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have called presentAccountSwitch().", 102);
            return;
        }

        // customTab is passed to openHome unchanged; openUserCenter passes "home".
        MpayLauncher.openHome(this.activity, customTab, new TransmissionData.LoginData(LoginScene.USER_CENTER, new LoginCallbackAdapter2() {
            @Override
            public void onFailure(int reason, String info, int type) {
                loginCallback.onFailure(reason, info, type);
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                AnalyticsTracker.getInstance().trackLoginStart();
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                // After a login from the user center, the report goes out as LoginScene.LOGIN, not
                // USER_CENTER.
                notifyLoginType(LoginScene.LOGIN);
                loginCallback.onLoginSuccess(user);
                AnalyticsTracker.getInstance().setUserId(user.uid);
            }

            @Override
            public void onFinish(String data) {
                loginCallback.onFinish(data);
            }
        }));
    }

    /**
     * 拉起用户中心的指定页面
     *
     * @param page          可选值： PAGE_SWITCH_ACCOUNT   - 切换账号页面
     *                               PAGE_USER_CENTER     - 用户中心页面
     *                               PAGE_RESTORE_ACCOUNT - 账号找回页面
     *                               PAGE_SECURITY_EMAIL  - 安全邮箱页面
     *                               PAGE_BIND            - 绑定页面
     *                      其他值作为自定义标签页打开
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void presentUserCenterFromViewController(String page, MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("presentUserCenterFromViewController", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("presentUserCenterFromViewController");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        // Java's String switch throws NullPointerException on null, so page must not be null.
        // Example: "user_center" calls openUserCenter, which opens the custom tab "home", and
        // "bind" calls openBindCenter. Each target repeats the null check and applies
        // ClickThrottle itself, and most also track their own API entry.
        switch (page) {
            case PAGE_BIND:
                openBindCenter(loginCallback);
                break;
            case PAGE_USER_CENTER:
                openUserCenter(loginCallback);
                break;
            case PAGE_SWITCH_ACCOUNT:
                presentAccountSwitch(loginCallback);
                break;
            case PAGE_RESTORE_ACCOUNT:
                openRestoreAccount2(loginCallback);
                break;
            case PAGE_SECURITY_EMAIL:
                openSecurityEmail2(loginCallback);
                break;
            // Any unmatched key, such as "home" itself, becomes a custom tab through
            // openCustomTab.
            default:
                openCustomTab(page, loginCallback);
                break;
        }
    }

    /**
     * 获取上次登录的渠道ID
     *
     * @return 上次登录的渠道ID。
     */
    public int getLastLoginType() {
        Logger3.logInfo("getLastLoginType", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("getLastLoginType");
        // While debug is set, the stored type is not read and 0 is returned.
        if (SdkContext.getInstance().isDebugSet()) {
            return 0;
        }
        // Otherwise the code of the login type kept by the login service is returned, through a
        // new ServiceFactory built from the current Activity and game id.
        return new ServiceFactory(activity, gameId).getLoginService().getLoginType().getCode();
    }

    /**
     * 检测是否可以自动登录
     *
     * @param checkCallback
     * @throws Exception 回调为空或Activity不可用时抛出异常
     */
    public void shouldAutoLogin(CheckAutoLoginCallback checkCallback) throws Exception {
        Logger3.logInfo("shouldAutoLogin", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("shouldAutoLogin");
        if (checkCallback == null) {
            throw new Exception("CheckAutoLoginCallback is null");
        }
        // The Activity check comes after the callback check, so a null callback is the error
        // reported when both are wrong.
        if (isNeedInit()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        try {
            // A session is opened first. Each outcome path below, including the catch, closes it
            // before answering the callback.
            SessionManager3.getInstance().getSession(activity);
            // If the auth flow fails, the answer is false without checking stored accounts.
            new OverseaLoginController().startAuthFlow(activity, new SdkContext.FailureCallback() {
                @Override
                public void onFailure(int errCode, String errorDesc) {
                    SessionManager3.getInstance().closeSession();
                    checkCallback.shouldAutoLogin(false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // With storage permission, stored accounts are checked at once; otherwise the
                    // permission page is shown first.
                    if (SdkContext.getPolicy().hasStoragePermission(MpayOverseaApi.this.activity)) {
                        SessionManager3.getInstance().closeSession();
                        boolean can = AccountActions.canAutoLogin(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId);
                        checkCallback.shouldAutoLogin(can);
                    } else {
                        PermissionPage.launch(MpayOverseaApi.this.activity, new PermissionPage.PermissionCallback() {
                                    @Override
                                    public void onResult(boolean granted) {
                                        SessionManager3.getInstance().closeSession();
                                        boolean can = AccountActions.canAutoLogin(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId);
                                        checkCallback.shouldAutoLogin(can);
                                    }
                                });
                    }
                }
            });
        } catch (Exception e) {
            SessionManager3.getInstance().closeSession();
            checkCallback.shouldAutoLogin(false);
        }
    }

    /**
     * 自动登录
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void autoLogin(MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("autoLogin", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("autoLogin");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have already called autoLogin().", 102);
            return;
        }
        // Same start sequence as login, but traced under AUTO_LOGIN and opened through
        // openFlowType29.
        SdkContext.getPolicy().setPlatform(LoginType.UNKNOWN);
        AnalyticsTracker.getInstance().trackLoginStart();
        Monitor.getInstance().traceLoginStart(LoginScene.AUTO_LOGIN.name());
        MpayLauncher.openFlowType29(this.activity, new TransmissionData.LoginData(LoginScene.AUTO_LOGIN, new LoginCallbackAdapter2() {
            @Override
            public void onLoginInfo(LoginUser loginInfo) {
                new TokenRefresher(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId, loginInfo).refresh();
            }

            // Plain failures are recorded as "fail", while notifyFailure below records "cancel".
            // Both reach the caller as onFailure, so unlike in login no page is reopened.
            @Override
            public void onFailure(int reason, String info, int type) {
                LoginType type2 = SdkContext.getPolicy().getPlatform();
                AnalyticsTracker.getInstance().trackLoginFinish(type2 != null ? type2.getCode() : null, "fail");
                loginCallback.onFailure(reason, info, type);
                Monitor.getInstance().traceLoginDone(LoginScene.AUTO_LOGIN.name(), type2 != null ? (type2.isLoginable() ? type2.getName() : "unknown") : "", "", 10, reason);
            }

            @Override
            public void notifyFailure(int reason, String info, int type) {
                LoginType type2 = SdkContext.getPolicy().getPlatform();
                AnalyticsTracker.getInstance().trackLoginFinish(type2 != null ? type2.getCode() : null, "cancel");
                loginCallback.onFailure(reason, info, type);
                Monitor.getInstance().traceLoginDone(LoginScene.AUTO_LOGIN.name(), type2 != null ? (type2.isLoginable() ? type2.getName() : "unknown") : "", "", 10, reason);
            }

            @Override
            public void onUserLogout() {
                LoginType type = SdkContext.getPolicy().getPlatform();
                reportLoginCancel();
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
                Monitor.getInstance().traceLoginDone(LoginScene.AUTO_LOGIN.name(), type != null ? (type.isLoginable() ? type.getName() : "unknown") : "", "", 10, 100);
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                // Same success order as in login, with the report sent as LoginScene.AUTO_LOGIN.
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                notifyLoginType(LoginScene.AUTO_LOGIN);
                loginCallback.onLoginSuccess(user);
                LoginType type = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(LoginScene.AUTO_LOGIN.name(), type.isLoginable() ? type.getName() : "unknown", user.uid, 0, 0);
            }

            @Override
            public void onLoginEvent(String eventType, User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                try {
                    DialogHelper.DialogBuilder.createToast(MpayOverseaApi.this.activity, eventType).show();
                } catch (Throwable ignored) {
                }
                loginCallback.onLoginSuccess(user);
                LoginType type = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(LoginScene.AUTO_LOGIN.name(), type.isLoginable() ? type.getName() : "unknown", user.uid, 0, 0);
            }
        }));
    }

    /**
     * 获取第三方渠道的授权凭证
     */
    public boolean getThirdPartyCredentials(int channelId, SyncApiAuthCallback callback) {
        // Delegates to AccountActions with the current Activity and game id. This and the three
        // methods below apply no throttle and no callback check of their own, and return the
        // AccountActions result directly.
        Logger3.logInfo("getThirdPartyCredentials", "" + channelId);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("getThirdPartyCredentials");
        return AccountActions.verifyApiAuth(activity, this.gameId, channelId, callback);
    }

    /**
     * @param channelId
     * @return 第三方渠道的授权凭证信息
     */
    public String getThirdPartyCredentialsInfo(int channelId) {
        Logger3.logInfo("getThirdPartyCredentialsInfo", "" + channelId);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("getThirdPartyCredentialsInfo");
        // Returns whatever token string AccountActions gives for the channel, without reading the
        // current login here.
        return AccountActions.getThirdApiToken(activity, this.gameId, channelId);
    }

    /**
     * 通过第三方渠道接口登录
     */
    public boolean loginThirdApi(int channelId, SyncApiAuthCallback callback) {
        Logger3.logInfo("loginThirdApi", "" + channelId);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("loginThirdApi");
        return AccountActions.syncApiAuth(activity, gameId, channelId, callback);
    }

    /**
     * 检查第三方渠道授权是否有效
     */
    public boolean isThirdPartyAuthValid(int channelId, CheckApiAuthCallback callback) {
        Logger3.logInfo("isThirdPartyAuthValid", "" + channelId);
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("isThirdPartyAuthValid");
        return AccountActions.checkApiAuth(activity, gameId, channelId, callback);
    }

    /**
     * 获取当前登录用户信息，未登录时返回null
     *
     * @return User
     */
    public User getCurrentUser() {
        Logger3.logInfo("getCurrentUser", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("getCurrentUser");
        // An unusable Activity gives null before any stored data is read.
        if (isNeedInit()) {
            return null;
        }
        User result = null;
        // Two stored pieces are needed: the device bundle for its session id, and the current
        // login. Example: a login with hasLogout true, or a device bundle whose sessionId is null,
        // yields null even though a uid is stored.
        SerializedBundle session = new ServiceFactory(activity, gameId).getDeviceService().getDevice();
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo != null && !loginInfo.hasLogout && session != null && session.sessionId != null) {
            // The User carries the device session id and the login's own session id as separate
            // values, the type as its resolved code, and the available types converted to a code
            // array.
            result = new User(loginInfo.uid, loginInfo.token, loginInfo.account, loginInfo.loginType.getResolvedCode(), session.sessionId, loginInfo.sessionId, loginInfo.minorStatus, loginInfo.ticket, LoginType.toCodeArray(loginInfo.availableTypes), loginInfo.extraInfo);
        }
        return result;
    }

    /**
     * 应用SDK语言设置到客户端
     *
     * @param activity
     */
    public void changeGameLanguage(Activity activity) {
        // Applies the SDK locale to the given Activity, which need not be the bound one.
        CommonUtils.applyLocale(activity);
    }

    /**
     * 重置客户端语言
     *
     * @param activity
     */
    public void resetGameLanguage(Activity activity) {
        // Restores the default locale on the given Activity; the bound Activity is not touched.
        CommonUtils.syncLocaleDefault(activity);
    }

    /**
     * 登出账号
     */
    public void logout() {
        Logger3.logInfo("logout", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("logout");
        try {
            // Logout runs inside the auth flow. If that flow fails nothing happens, and since
            // logout has no callback the caller gets no signal.
            new OverseaLoginController().startAuthFlow(activity, new SdkContext.FailureCallback() {
                @Override
                public void onFailure(int errCode, String errorDesc) {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The analytics user id is cleared before the logout event is tracked with the
                    // source "api". Third-party authorisation is revoked afterwards, and user
                    // tracking is disabled last.
                    AnalyticsTracker.getInstance().setUserId(null);
                    AnalyticsTracker.getInstance().trackLogout("api");
                    AccountActions.revokeThirdPartyAuth(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId);
                    LineGameInitializer.getInstance().disableTrackUser();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * 上报角色信息，内容与上次相同时不重复上报
     *
     * @param roleId   当前登录用户的uid，不一致时不上报
     * @param roleInfo 角色信息hash map
     */
    public void syncRoleInfo(final String roleId, HashMap<String, String> roleInfo) {
        Logger3.logInfo("syncRoleInfo", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("syncRoleInfo");
        // Returns silently for no Activity, an empty roleId, or a null or empty map, after the
        // entry has already been tracked.
        if (activity == null || TextUtils.isEmpty(roleId) || roleInfo == null || roleInfo.isEmpty()) {
            return;
        }
        String strRoleInfo = "";
        // The readable description built from the map only feeds debug logging and the debug
        // dialog. If building it throws, an empty string is used.
        try {
            strRoleInfo = RoleInfoKeys.getRoleInfo(roleInfo);
        } catch (Exception ignored) {
        }

        Logger3.logDebug("Enter syncRoleInfo \n" + strRoleInfo);
        // The map's "role_id" value is sent to the upload as its server id argument; the roleId
        // parameter is only compared with the uid below.
        String serverId = roleInfo.get("role_id");

        String jsonData = "";
        try {
            // The whole map becomes JSON, and that text is both what is hashed and what is
            // uploaded.
            JSONObject obj = new JSONObject(roleInfo);
            jsonData = obj.toString();

            // The hex MD5 of the JSON is compared with the static LoginStates.defaultState, which
            // all instances share. Example: calling twice with an identical map returns here on
            // the second call, while changing any value gives a new hash that replaces the stored
            // one.
            String hash = CryptoUtils.bytesToHex(CryptoUtils.md5(jsonData.getBytes()));
            if (LoginStates.defaultState.equals(hash)) {
                return;
            } else {
                // An empty hash is stored as "NONE". The hash is stored before the login and uid
                // checks below, so a repeat of the same map is skipped even when the earlier call
                // stopped at those checks.
                LoginStates.defaultState = TextUtils.isEmpty(hash) ? "NONE" : hash;
            }
        } catch (Exception e) {
            Logger3.logException(e);
            return;
        } catch (OutOfMemoryError e) {
            Logger3.logException(e);
            return;
        } catch (Throwable ignored) {
            return;
        }

        // strRoleInfo is reassigned above, so it is not effectively final and must be copied
        // before the anonymous callback can read it.
        final String mdesc = strRoleInfo;
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        // Without a stored uid and token, nothing is uploaded and the call is only logged.
        if (loginInfo == null || !loginInfo.hasUidAndToken()) {
            Logger3.logDebug("Enter syncRoleInfo, user has logout");
            return;
        }
        // The upload happens only for the logged-in user. For example, roleId "123" with a current
        // uid "456" returns here without uploading.
        if (!loginInfo.uid.equals(roleId)) {
            return;
        }
        // If the quick-login store has an entry for this uid, its names are updated from
        // "host_name" and "nickname" and written back before the upload starts, whatever the
        // upload's outcome.
        UserSession bundle = new ServiceFactory(activity, gameId).getQuickLoginService().getAccount(loginInfo.uid);
        if (bundle != null) {
            bundle.setNames(roleInfo.get("host_name"), roleInfo.get("nickname"));
            new ServiceFactory(activity, gameId).getQuickLoginService().putAccountInfo(bundle);
        }

        // The upload receives the login, the server id and the raw JSON. Its callbacks only
        // display the outcome in debug mode.
        RoleUploadTask task = new RoleUploadTask(activity, gameId, loginInfo, serverId, jsonData, new RoleUploadTask.RoleUploadCallback() {

            @Override
            public void onSuccess3(RoleUploadResult data, String hont) {
                if (data != null) {
                    showResult(hont, mdesc);
                }
            }

            @Override
            public void onFailure(int type, String errDesc, String extData) {
                showResult(extData, errDesc);
            }

            // 调试模式下弹窗显示上报结果
            private void showResult(final String result, final String hont) {
                Logger3.logDebug("*****************");
                // The dialog appears only when the Activity is usable and debug is set. It is
                // posted with runOnUiThread so it is built on the UI thread, whichever thread
                // delivers the result.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (SdkContext.getInstance().isDebugSet()) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogHelper.DialogBuilder.createSingleButtonDialog(activity, result +
                                    "\n" +
                                    hont, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure), null).show();
                        }
                    });
                }
                Logger3.logDebug("*****************");
            }
        });
        // The upload starts only after the quick-login names above have been written.
        task.execute();
    }

    /**
     * 查询设备是否支持linegame
     *
     * @param context
     * @return true：设备支持，false：设备不支持
     */
    public static boolean initLineGame(Activity context) {
        // Static, so it can run before any instance exists. It returns LineGameLogin.isSupported2
        // for the given context and records no API entry.
        Logger3.logInfo("initLineGame", "enter");
        return LineGameLogin.isSupported2(context);
    }

    /**
     * 获取linegame账号
     *
     * @return linegame账号
     */
    public String getLineGameAccount() {
        Logger3.logInfo("getLineGameAccount", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("getLineGameAccount");
        return LineGameInitializer.getInstance().getUserId();
    }

    /**
     * 初始化统计上报，Activity为空时忽略
     */
    public void initMCountTracker() {
        // Requires a bound Activity because the device bundle is read through a ServiceFactory;
        // otherwise an error is logged and nothing is initialised.
        if (activity == null) {
            Logger3.logError("initMCountTracker ignore");
            return;
        }
        Logger3.logInfo("initMCountTracker", "enter");

        String udid = SdkContext.getInstance().getUdid();
        SerializedBundle userSession = new ServiceFactory(activity, gameId).getDeviceService().getDevice();
        // The tracker is initialised with the application Context and the device session id, or an
        // empty string when no device bundle exists.
        AnalyticsTracker.getInstance().init2(appContext, TrackerConsts.TRACKER_APP_KEY, "oversea", userSession != null ? userSession.sessionId : "", this.gameId);
        // Basic info is set after init, with a fixed SDK version string, the game id and the udid
        // read above.
        AnalyticsTracker.getInstance().setBasicInfo("a3.9.0", this.gameId, udid);
    }

    /**
     * 为登录用户绑定第三方帐号
     *
     * @param channelId 渠道id
     * @param callback
     * @throws Exception 回调为空或Activity不可用时抛出异常
     */
    public void bind(int channelId, MpayBindCallback callback) throws Exception {
        Logger3.logInfo("bind", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("bind");
        if (callback == null) {
            throw new Exception("MpayBindCallback is null");
        }
        // The throttle check runs before the Activity check, so a throttled call reports code 1005
        // even when the Activity is unusable.
        if (ClickThrottle.checkCaller()) {
            callback.onFailure(1005, "you have already called bind().");
            return;
        }

        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        // While debug is set, binding is refused with code 1006 and a null message.
        if (SdkContext.getInstance().isDebugSet()) {
            callback.onFailure(1006, null);
            return;
        }

        // The wrapper adds the notifyLoginType report before a successful bind reaches the caller,
        // and disables user tracking after a logout is forwarded.
        final MpayBindCallback bindCallback = new MpayBindCallback() {
            @Override
            public void onFailure(int reason, String info) {
                callback.onFailure(reason, info);
            }

            @Override
            public void onUserLogout() {
                callback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
            }

            @Override
            public void onBindSuccess(User user) {
                notifyLoginType(LoginScene.API_BIND);
                callback.onBindSuccess(user);
            }
        };
        if (SdkContext.getPolicy().hasStoragePermission(activity)) {
            AccountActions.bindChannel(activity, null, gameId, channelId, bindCallback);
        } else {
            PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    // Binding goes ahead after the permission page whether or not permission was
                    // granted; the second argument is passed as null.
                    AccountActions.bindChannel(activity, null, gameId, channelId, bindCallback);
                }
            });
        }
    }

    /**
     * 解绑第三方帐号
     *
     * @param channelId 渠道id
     * @param callback
     * @throws Exception 回调为空或Activity不可用时抛出异常
     */
    public void unBind(int channelId, UnBindCallback callback) throws Exception {
        Logger3.logInfo("unBind", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("unBind");
        if (callback == null) {
            throw new Exception("UnBindCallback is null");
        }
        // Same order as bind, but a throttled call reports 3005.
        if (ClickThrottle.checkCaller()) {
            callback.onFailure(3005, "you have already called unbind().");
            return;
        }

        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        if (SdkContext.getInstance().isDebugSet()) {
            callback.onFailure(1006, null);
            return;
        }

        // The caller's callback goes straight to AccountActions.unbind with no wrapper, so no
        // login report or tracking change follows an unbind.
        if (SdkContext.getPolicy().hasStoragePermission(activity)) {
            AccountActions.unbind(activity, gameId, channelId, callback);
        } else {
            PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    AccountActions.unbind(activity, gameId, channelId, callback);
                }
            });
        }
    }

    /**
     * 是否接受关联账号
     * @param accept 是否接受
     */
    public void setAcceptLinkAccount(boolean accept) {
        // Only forwards the flag to LinkAccountManager.setRestoreEnabled; nothing is logged or
        // tracked.
        LinkAccountManager.getInstance().setRestoreEnabled(accept);
    }

    /**
     * 更新年龄信息
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void updateAgeInfo(MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("updateAgeInfo", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("updateAgeInfo");
        if (loginCallback == null) {
            throw new Exception("Callback is null");
        }
        // Requires a device session id and a login with uid and token. Without them the caller
        // gets onFinish with a JSON object whose methodId is "UpdateAgeInfo" and result is false,
        // not onFailure.
        SerializedBundle session = new ServiceFactory(activity, gameId).getDeviceService().getDevice();
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (session == null || TextUtils.isEmpty(session.sessionId) || loginInfo == null || !loginInfo.hasUidAndToken()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("methodId", "UpdateAgeInfo");
                obj.put("result", false);
            } catch (JSONException e) {
                // A JSONException is rethrown unchecked instead of being reported through the
                // callback.
                throw new RuntimeException(e);
            }
            loginCallback.onFinish(obj.toString());
        } else {
            // The built URL travels to the page through setAccountId on the LoginData.
            String url = LoginUrlBuilder.KidProtectUrl.buildUrl(activity, gameId, session.sessionId, loginInfo);
            // Only logout and finish are overridden, so the caller hears about this page through
            // onFinish and onUserLogout alone.
            MpayLauncher.openFlowType39(activity, new TransmissionData.LoginData(LoginScene.DYNAMIC_WEB, new LoginCallbackAdapter2() {
                @Override
                public void onUserLogout() {
                    loginCallback.onUserLogout();
                }

                @Override
                public void onFinish(String data) {
                    loginCallback.onFinish(data);
                }
            }).setAccountId(url));
        }
    }

    /**
     * 查询游客账号是否需要转移
     *
     * @param activity
     * @param callback 结果回调，可为null
     */
    public void needTransferPNGuest(Activity activity, final Callback<String> callback) {
        // Unlike most entry points, this takes its own Activity argument and tracks no API entry.
        Logger3.logInfo("needTransferPNGuest", "enter");
        GuestAccountManager.getInstance().queryGuestState(activity, new CallResultListener<String>() {
            @Override
            public void onResult(CallResult<String> result) {
                // The callback may be null; the query still runs and its result is then dropped.
                if (callback != null) {
                    callback.onFinish(result.getData());
                }
            }
        });
    }

    /**
     * 转移游客账号
     *
     * @param callback
     */
    public void transferPNGuest(Activity activity, final MpayLoginCallback callback) {
        Logger3.logInfo("transferPNGuest", "enter");
        // The login start is tracked before the guest manager runs, with no throttle and no null
        // check on callback.
        AnalyticsTracker.getInstance().trackLoginStart();
        GuestAccountManager.getInstance().login(activity, new TransmissionData.LoginData(LoginScene.USER_CENTER, new LoginCallbackAdapter2() {
            @Override
            public void onLoginSuccess(User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                // Success is reported as LoginScene.LOGIN, although the data is built with
                // USER_CENTER.
                notifyLoginType(LoginScene.LOGIN);
                callback.onLoginSuccess(user);
                AnalyticsTracker.getInstance().setUserId(user.uid);
            }

            @Override
            public void onFailure(int reason, String info, int type) {
                // A failure is recorded against the guest login type's code.
                AnalyticsTracker.getInstance().trackLoginFinish(LoginType.GUEST.getCode(), "fail");
                callback.onFailure(reason, info, type);
            }

            @Override
            public void onUserLogout() {
                callback.onUserLogout();
                // Here the caller is told of the logout before the cancel is recorded, the reverse
                // of the order in login.
                reportLoginCancel();
                LineGameInitializer.getInstance().disableTrackUser();
            }

            @Override
            public void onDialogFinish(User info) {
                callback.onDialogFinish(info);
            }
        }));
    }

    /**
     * 设置二级密码
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void setSecondPwd(MpayLoginCallback loginCallback) throws Exception {
        // Logged and tracked under the name openSecondPwd.
        Logger3.logInfo("openSecondPwd", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("openSecondPwd");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        SerializedBundle session = new ServiceFactory(activity, gameId).getDeviceService().getDevice();
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        // Same gate as updateAgeInfo, with methodId "setSpwd".
        if (session == null || TextUtils.isEmpty(session.sessionId) || loginInfo == null || !loginInfo.hasUidAndToken()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("methodId", "setSpwd");
                obj.put("result", false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            loginCallback.onFinish(obj.toString());
        } else {
            String url = LoginUrlBuilder.PasswordManagementUrl.buildUrl(activity, gameId, session.sessionId, loginInfo);

            MpayLauncher.openFlowType38(activity, new TransmissionData.LoginData(LoginScene.SET_SECOND_PWD, new LoginCallbackAdapter2() {
                @Override
                public void onFailure(int reason, String info, int type) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("methodId", "setSpwd");
                        obj.put("result", false);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    loginCallback.onFinish(obj.toString());
                }

                @Override
                public void onUserLogout() {
                    loginCallback.onUserLogout();
                    LineGameInitializer.getInstance().disableTrackUser();
                }

                @Override
                public void onDialogFinish(User info) {
                    loginCallback.onDialogFinish(info);
                }

                @Override
                public void onLoginSuccess(User user) {
                    // A success inside this page is tracked as a fresh login start and finish, and
                    // reported as LoginScene.LOGIN.
                    AnalyticsTracker.getInstance().trackLoginStart();
                    AnalyticsTracker.getInstance().setUserId(user.uid);
                    AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                    notifyLoginType(LoginScene.LOGIN);
                    loginCallback.onLoginSuccess(user);
                    AnalyticsTracker.getInstance().setUserId(user.uid);
                }

                @Override
                public void onFinish(String data) {
                    loginCallback.onFinish(data);
                }
            }).setAccountId(url));
        }
    }

    /**
     * 打开绑定中心，未登录时弹窗提示并回调失败
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void openBindCenter(MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("openBindCenter", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("openBindCenter");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have called openBindCenter().", 102);
            return;
        }
        // No login with uid and token means a dialog is shown instead of the page.
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo == null || !loginInfo.hasUidAndToken()) {
            final AlertInfo info = new AlertInfo(1003, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__bind_error_required_login));
            DialogHelper.DialogBuilder.fromAlertInfo(activity, info, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    // The failure reaches the caller only when the dialog is confirmed, with code
                    // 1003 and the dialog text.
                    loginCallback.onFailure(1003, info.message, 102);
                }
            }).show();
            return;
        }
        MpayLauncher.openBind(activity, new TransmissionData.LoginData(LoginScene.BIND_USER, new LoginCallbackAdapter2() {
            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                // A success from this page is reported as LoginScene.BIND_USER.
                notifyLoginType(LoginScene.BIND_USER);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onFailure(int reason, String info, int type) {
                loginCallback.onFailure(reason, info, type);
            }
        }));
    }

    /**
     * 打开安全邮箱页面，未登录时弹窗提示并回调失败
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    private void openSecurityEmail2(MpayLoginCallback loginCallback) throws Exception {
        // Private and reached only via PAGE_SECURITY_EMAIL. It logs, but tracks no API entry of
        // its own.
        Logger3.logInfo("openSecurityEmail", "enter");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have called openSecurityEmail().", 102);
            return;
        }
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo == null || !loginInfo.hasUidAndToken()) {
            // The dialog is built with code 10018, while the callback below receives 1006 with the
            // same message.
            final AlertInfo info = new AlertInfo(10018, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__no_account));
            DialogHelper.DialogBuilder.fromAlertInfo(activity, info, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    loginCallback.onFailure(1006, info.message, 102);
                }
            }).show();
            return;
        }
        MpayLauncher.openSecurityEmail(activity, new TransmissionData.LoginData(LoginScene.SECURITY_EMAIL, new LoginCallbackAdapter2() {
            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                AnalyticsTracker.getInstance().trackLoginStart();
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                // A success from this page is reported as LoginScene.SECURITY_EMAIL.
                notifyLoginType(LoginScene.SECURITY_EMAIL);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onFailure(int reason, String info, int type) {
                loginCallback.onFailure(reason, info, type);
            }
        }));
    }

    /**
     * 打开账号找回页面
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    private void openRestoreAccount2(MpayLoginCallback loginCallback) throws Exception {
        // Private and reached only through PAGE_RESTORE_ACCOUNT. It neither logs nor tracks an API
        // entry.
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have called openRestoreAccount().", 102);
            return;
        }

        // The login start is tracked before the page opens, so both outcomes close it: failure
        // with a null type and "fail", success with the user's type.
        AnalyticsTracker.getInstance().trackLoginStart();

        MpayLauncher.openRestoreAccount(activity, new TransmissionData.LoginData(LoginScene.RESTORE_ACCOUNT, new LoginCallbackAdapter2() {
            @Override
            public void onFailure(int reason, String info, int type) {
                loginCallback.onFailure(reason, info, type);
                AnalyticsTracker.getInstance().trackLoginFinish((Integer) null, "fail");
            }

            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                notifyLoginType(LoginScene.RESTORE_ACCOUNT);
                loginCallback.onLoginSuccess(user);
            }
        }));
    }

    /**
     * 弹出自定义弹窗
     *
     * @param title 弹窗标题
     * @param messageText 弹窗文本内容
     * @param spanClickListener 链接点击监听
     * @param positiveText 确认按钮文本内容
     * @param listener 确认按钮点击监听
     * @param negativeText 取消按钮文本内容
     * @param negativeListener 取消按钮点击监听
     * @return 总是返回true
     */
    public boolean showAASDialog(String title, String messageText, OnSpanClickListener spanClickListener, String positiveText, DialogInterface.OnClickListener listener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The dialog is built on the bound Activity and shown at once; the return value is always
        // true.
        DialogHelper.DialogBuilder.createNtTagDialog(activity, title, messageText, spanClickListener, positiveText, listener, negativeText, negativeListener).show();
        return true;
    }

    /**
     * 弹出欢迎提示
     *
     * @param message 提示内容
     */
    public void showWelcomeToast(String message) {
        // Shown without the Throwable guard used by the login callbacks, so an error here reaches
        // the caller.
        DialogHelper.DialogBuilder.createToast(activity, message).show();
    }

    /**
     * 提交反馈邮件
     *
     * @param feedbackContent 反馈内容
     * @param userName        用户名称
     * @return 提交结果
     */
    public MpayFeedbackResult uploadEmail(String feedbackContent, String userName) {
        Logger3.logInfo("uploadEmail", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("uploadEmail");
        // Returns FeedbackTask.submitFeedback's result directly, with no throttle or login check
        // here.
        return FeedbackTask.submitFeedback(activity, gameId, feedbackContent, userName);
    }

    /**
     * 设置界面方向
     *
     * @param orientation 方向
     */
    public void setOrientation(int orientation) {
        // Stored in SdkContext.getSettings(); nothing is logged or tracked.
        SdkContext.getSettings().setOrientation(orientation);
    }

    /**
     * 打开用户中心首页
     *
     * @param loginCallback
     * @throws Exception 回调为空时抛出异常
     */
    public void openUserCenter(MpayLoginCallback loginCallback) throws Exception {
        // Same as passing an unknown key to presentUserCenterFromViewController: openCustomTab
        // with the tab "home".
        openCustomTab("home", loginCallback);
    }

    /**
     * 打开反馈页面，未登录时回调失败
     *
     * @param callback
     */
    public void openFeedback(FeedbackCallback callback) {
        Logger3.logInfo("openFeedback", "enter");
        // With an unusable Activity, it returns without calling the callback at all.
        if (isNeedInit()) {
            return;
        }
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo == null || !loginInfo.hasUidAndToken()) {
            // The callback may be null, and the failure carries no code.
            if (callback != null) {
                callback.onFailure();
            }
        } else {
            // The callback is passed inside the feedback page data.
            MpayLauncher.openFeedback(activity, new TransmissionData.FeedbackData(callback));
        }
    }

    /**
     * 设置服务器地区
     *
     * @param region 地区代码
     */
    public void setGameRegion(String region) {
        // Stored in the settings; nothing is logged or tracked.
        SdkContext.getSettings().setGameRegion(region);
    }

    /**
     * 设置服务器地区ISO代码
     *
     * @param isoCode 地区ISO代码
     */
    public void setGameRegionISOCode(String isoCode) {
        SdkContext.getSettings().setGameRegionISOCode(isoCode);
    }

    /**
     * 设置从右到左布局
     *
     * @param enabled true-开启，false-关闭
     */
    public void setRLTLayout(boolean enabled) {
        // The flag goes to setForceHiddenLogin in the settings.
        SdkContext.getSettings().setForceHiddenLogin(enabled);
    }

    /**
     * 更新未成年状态
     *
     * @param minorStatus 未成年状态
     */
    public void updateMinorStatus(int minorStatus) {
        // The status is stored through the policy's setLoginMode.
        SdkContext.getPolicy().setLoginMode(minorStatus);
    }

    /**
     * 打开CPT页面
     *
     * @param getCPTCallback 监听回调
     */
    public void openCPT(OnCPTCallback getCPTCallback) {
        // Opens the page with LoginScene.CALL_REGISTER_LVU.
        openCPTWithType(LoginScene.CALL_REGISTER_LVU, getCPTCallback);
    }

    /**
     * 支付场景下打开CPT页面
     *
     * @param getCPTCallback 监听回调
     */
    public void openCPTByPay(OnCPTCallback getCPTCallback) {
        // Opens the page with LoginScene.PAY_PRE_REGISTER_LVU, which adds an extra onSuccess(1)
        // after the result.
        openCPTWithType(LoginScene.PAY_PRE_REGISTER_LVU, getCPTCallback);
    }

    /**
     * 按场景打开CPT页面，未登录时回调失败
     */
    private void openCPTWithType(LoginScene type, OnCPTCallback getCPTCallback) {
        Logger3.logInfo("openCPT", "enter");
        // Tracked under the name openLVU, the same name as the deprecated openLVU.
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("openLVU");
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo == null || !loginInfo.hasUidAndToken()) {
            // The null check on the callback covers only this path; once the page opens, the
            // callback is called without a check.
            if (getCPTCallback != null) {
                getCPTCallback.onFailed(MpayLoginCallback.ERR_REQUIRE_LOGIN, "");
            }
        } else {
            // Opens the page that PageFactory names for 300, with the chosen scene.
            MpayLauncher.openFlowType33(activity, PageFactory.getPageName(300), new TransmissionData.LoginData(type, new LoginCallbackAdapter() {
                @Override
                public void onResult(String lvu, String extraData, MinorStatusInfo minorStatusInfo) {
                    Logger3.logInfo("openCPT", "success!");
                    // A null status info becomes an empty string. For PAY_PRE_REGISTER_LVU the
                    // caller then also gets onSuccess(1); for the other scene only the string form
                    // is called.
                    getCPTCallback.onSuccess(lvu, extraData, minorStatusInfo != null ? minorStatusInfo.toString() : "");
                    if (LoginScene.PAY_PRE_REGISTER_LVU == type) {
                        getCPTCallback.onSuccess(1);
                    }
                }

                @Override
                public void onFailure(int reason, String info, int type) {
                    Logger3.logInfo("openCPT", "failed");
                    getCPTCallback.onFailed(reason, info);
                }

                @Override
                public void onError(int errorCode) {
                    // An error code is delivered through onSuccess(int), the same overload the
                    // payment scene uses for its extra signal.
                    getCPTCallback.onSuccess(errorCode);
                }
            }));
        }
    }

    /**
     * Older form using LoginScene.PAY_REGISTER_LVU. The result carries two strings and no minor
     * status.
     */
    @Deprecated
    public void openLVU(OnLVUCallback callback) {
        Logger3.logInfo("openLVU", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("openLVU");
        final LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo == null || !loginInfo.hasUidAndToken()) {
            if (callback != null) {
                callback.onFailed(MpayLoginCallback.ERR_REQUIRE_LOGIN, "");
            }
        } else {
            MpayLauncher.openFlowType33(activity, PageFactory.getPageName(300), new TransmissionData.LoginData(LoginScene.PAY_REGISTER_LVU, new LoginCallbackAdapter() {
                @Override
                public void onResult(String ext, String type, MinorStatusInfo info) {
                    Logger3.logInfo("openLVU", "success!");
                    callback.onSuccess(ext, type);
                }

                @Override
                public void onFailure(int reason, String info, int type) {
                    Logger3.logInfo("openLVU", "failed");
                    callback.onFailed(reason, info);
                }
            }));
        }
    }

    /**
     * Returns this so registrations can be chained. The callback goes into the shared Monitor
     * singleton, so it sees traces from every instance.
     */
    public MpayOverseaApi addTraceCallback(Monitor.Callback callback) {
        Monitor.getInstance().addTraceCallback(callback);
        return this;
    }

    /**
     * 刷新用户信息
     *
     * @throws Exception 回调为空或Activity不可用时抛出异常
     */
    public void refresh(RefreshCallback callback) throws Exception {
        Logger3.logInfo("refresh", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("refresh");
        // Check order: a null callback throws, a throttled call gets onFailure, an unusable
        // Activity throws, then missing data or a missing login gets onFailure.
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            callback.onFailure();
            return;
        }
        if (isNeedInit()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        // Both the policy data-ready flag and a stored login are needed; a login without a token
        // still passes here.
        if (!SdkContext.getPolicy().isDataReady() || loginInfo == null) {
            callback.onFailure();
            return;
        }

        new UserRefresher(activity).refresh(new RefreshCallback() {
            @Override
            public void onSuccess(User data) {
                // notifyLoginType runs before the caller's onSuccess.
                notifyLoginType(LoginScene.REFRESH);
                callback.onSuccess(data);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onLogout() {
                callback.onLogout();
            }
        });
    }

    /**
     * 设置语言
     *
     * @param lang 语言
     */
    public void setLanguage(GameLanguage lang) {
        Logger3.logInfo("setLanguage", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("setLanguage");
        SdkContext.getInstance().setLanguage(lang);
    }

    /**
     * 设置音量并重新加载音效
     * @param volume 音量大小
     */
    public void setSoundVolume(float volume) {
        Logger3.logInfo("setSoundVolume", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("setSoundVolume");
        // The volume goes to setFontScale, then ResourceUtil reloads the sounds.
        SdkContext.getInstance().setFontScale(volume);
        ResourceUtil.loadSounds();
    }

    /**
     * 从游戏内唤起支付界面
     *
     * @param request  支付请求参数
     * @param callback 用于实现支付成功或者失败后的操作逻辑
     * @throws Exception 支付回调为空会抛出异常
     */
    public void pay(PaymentRequest request, PaymentCallback callback) throws Exception {
        Logger3.logInfo("pay", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("pay");
        if (callback == null) {
            throw new Exception("PaymentCallback is null");
        }
        // Codes by check: a throttled call gets 2003, a null or invalid request 2001, and no uid
        // and token 2004.
        if (ClickThrottle.checkCaller()) {
            callback.onPaymentFinish(2003);
            return;
        }
        if (request == null || !request.isValid()) {
            callback.onPaymentFinish(2001);
            return;
        }

        final LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo == null || !loginInfo.hasUidAndToken()) {
            callback.onPaymentFinish(2004);
            return;
        }

        // A missing device bundle sends an empty session id rather than stopping the payment.
        SerializedBundle session = new ServiceFactory(activity, gameId).getDeviceService().getDevice();
        AuthRequestTask task = new AuthRequestTask(activity, gameId, session != null ? session.sessionId : "", loginInfo, request.orderId, request.productName, request.amount, request.currency, request.extra, request.notifyUrl, request.roleId, request.serverId, new BaseLoginHandler<AuthResponse>(activity, gameId, LoginScene.PAYMENT) {
            @Override
            public void onSuccess(AuthResponse data) {
                // A success without a token is reported as 2001, and no payment page opens.
                if (data == null || TextUtils.isEmpty(data.token)) {
                    callback.onPaymentFinish(2001);
                    return;
                }
                // Only a non-empty token leads to the payment page, which receives the caller's
                // callback directly.
                MpayLauncher.openPayment(activity, data.token, callback);
            }

            @Override
            public void onErrorCode(int errCode, AlertInfo tips) {
                // Handler mapping: onErrorCode and onFailed give 2001, while onSuccess2,
                // onLoginDone and onFailure give 2004.
                callback.onPaymentFinish(2001);
            }

            @Override
            public void onSuccess2(AlertInfo alertInfo) {
                callback.onPaymentFinish(2004);
            }

            @Override
            public void onFailed(int errCode, AlertInfo alert) {
                callback.onPaymentFinish(2001);
            }

            @Override
            public void onLoginDone(String s2, AccountInfo3 info) {
                // The account info is stored on the policy before 2004 is reported.
                SdkContext.getPolicy().setListener(info);
                callback.onPaymentFinish(2004);
            }

            @Override
            public void onFailure(AlertInfo alert) {
                callback.onPaymentFinish(2004);
            }
        });
        // The request starts with startLogin after the handler is attached.
        task.startLogin();
    }

    public void generateMigrateCode(MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("generateMigrateCode", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("generateMigrateCode");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have already called generateMigrateCode().", 102);
            return;
        }

        SerializedBundle session = new ServiceFactory(activity, gameId).getDeviceService().getDevice();
        LoginUser loginInfo = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        // Same gate as setSecondPwd, but a missing session or login is an onFailure with code
        // 1006, an empty message and type 102.
        if (session == null || TextUtils.isEmpty(session.sessionId) || loginInfo == null || !loginInfo.hasUidAndToken()) {
            loginCallback.onFailure(1006, "", 102);
        } else {
            String url = LoginUrlBuilder.MigrateCodeUrl.buildUrl(activity, gameId, session.sessionId, loginInfo);
            // Every outcome except logout reaches the caller as onDialogFinish(null), so the
            // caller never receives a User from this page.
            MpayLauncher.openFlowType35(activity, new TransmissionData.LoginData(LoginScene.DYNAMIC_WEB, new LoginCallbackAdapter2() {
                @Override
                public void onFailure(int reason, String info, int type) {
                    loginCallback.onDialogFinish(null);
                }

                @Override
                public void onUserLogout() {
                    loginCallback.onUserLogout();
                    LineGameInitializer.getInstance().disableTrackUser();
                }

                @Override
                public void onDialogFinish(User uid) {
                    loginCallback.onDialogFinish(null);
                }

                @Override
                public void onLoginSuccess(User user) {
                    AnalyticsTracker.getInstance().setUserId(user.uid);
                    AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                    // A success is still tracked and reported as INHERIT_LOGIN, but the user is
                    // not passed on.
                    notifyLoginType(LoginScene.INHERIT_LOGIN);
                    loginCallback.onDialogFinish(null);
                }
            }).setAccountId(url));
        }
    }

    public void migrateCodeLogin(MpayLoginCallback loginCallback) throws Exception {
        Logger3.logInfo("migrateCodeLogin", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("migrateCodeLogin");
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            loginCallback.onFailure(1000, "you have already called migrateCodeLogin().", 102);
            return;
        }

        // Same start sequence as login, traced under INHERIT_LOGIN.
        SdkContext.getPolicy().setPlatform(LoginType.UNKNOWN);
        AnalyticsTracker.getInstance().trackLoginStart();
        Monitor.getInstance().traceLoginStart(LoginScene.INHERIT_LOGIN.name());
        MpayLauncher.openFlowType27(this.activity, new TransmissionData.LoginData(LoginScene.INHERIT_LOGIN, new LoginCallbackAdapter2() {
            @Override
            public void onUserLogout() {
                loginCallback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
                LoginType plat = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(LoginScene.INHERIT_LOGIN.name(), plat != null ? (plat.isLoginable() ? plat.getName() : "unknown") : "", "", 10, 100);
            }

            @Override
            public void onDialogFinish(User info) {
                loginCallback.onDialogFinish(info);
            }

            @Override
            public void onLoginSuccess(User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                LoginType plat = SdkContext.getPolicy().getPlatform();
                // On success the trace is sent before notifyLoginType and before the caller is
                // told, the reverse of the order in login.
                Monitor.getInstance().traceLoginDone(LoginScene.INHERIT_LOGIN.name(), plat.isLoginable() ? plat.getName() : "unknown", user.uid, 0, 0);
                notifyLoginType(LoginScene.INHERIT_LOGIN);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onFailure(int reason, String info, int type) {
                // Failure is recorded with a null type before the caller is told.
                AnalyticsTracker.getInstance().trackLoginFinish((Integer) null, "fail");
                loginCallback.onFailure(reason, info, type);
                LoginType plat = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(LoginScene.INHERIT_LOGIN.name(), plat != null ? (plat.isLoginable() ? plat.getName() : "unknown") : "", "", 10, reason);
            }
        }));
    }

    public void loginNewGuest(MpayLoginCallback loginCallback) throws Exception {
        // Uses channel code 1 with START_NEW_GAME_WITHOUT_GUIDE; logging and the API entry carry
        // loginWithChannel's channelLogin name.
        loginWithChannel(1, LoginScene.START_NEW_GAME_WITHOUT_GUIDE, loginCallback);
    }

    public void setCustomHttpDns(String region, String ip, String backupIp) {
        // Passes the three values to HttpDns with 1 as the fixed last argument.
        HttpDns.getInstance().setCustomHttpDns(region, ip, backupIp, 1);
    }

    /**
     * Shared by channelLogin and loginNewGuest. It logs and tracks as channelLogin whichever
     * public method called it.
     */
    private void loginWithChannel(int channelId, LoginScene fromScene, MpayLoginCallback callback) throws Exception {
        Logger3.logInfo("channelLogin", "enter");
        AnalyticsTracker.getInstance().trackApiEntryAndRestart("channelLogin");
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.checkCaller()) {
            callback.onFailure(1000, "you have already called channelLogin().", 102);
            return;
        }

        // The start is tracked before the channel is validated, so an unknown channel records a
        // login start that no finish event follows.
        SdkContext.getPolicy().setPlatform(LoginType.UNKNOWN);
        AnalyticsTracker.getInstance().trackLoginStart();
        Monitor.getInstance().traceLoginStart(fromScene.name());

        LoginType loginType = LoginType.fromCode(channelId);

        // Example: a channel id that fromCode maps to UNKNOWN fails here with code 1003 and the
        // localised not-supported text, and no page opens.
        if (LoginType.UNKNOWN == loginType) {
            callback.onFailure(1003, ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_channel_not_support), 102);
            return;
        }

        MpayLauncher.openFlowWithType(this.activity, channelId, new TransmissionData.LoginData(fromScene, new LoginCallbackAdapter2() {
            @Override
            public void onLoginInfo(LoginUser loginInfo) {
                new TokenRefresher(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId, loginInfo).refresh();
            }

            @Override
            public void notifyFailure(int reason, String info, int type) {
                // notifyFailure reopens the same channel page with the same scene and adapter.
                MpayLauncher.openFlowWithType(MpayOverseaApi.this.activity, channelId, new TransmissionData.LoginData(fromScene, this));
            }

            @Override
            public void onDialogFinish(User user) {
                // A dialog finish is recorded as a success with the user's type before being
                // forwarded, so user must not be null here.
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                callback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int reason, String info, int type) {
                // The finish is recorded with the requested channel's code from the outer
                // loginType. The local loginType declared below shadows it with the policy
                // platform for the trace, which is named LOGIN rather than fromScene.
                AnalyticsTracker.getInstance().trackLoginFinish(loginType.getCode(), "fail");
                callback.onFailure(reason, info, type);
                LoginType loginType = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(LoginScene.LOGIN.name(), loginType != null ? (loginType.isLoginable() ? loginType.getName() : "unknown") : "", "", 10, reason);
            }

            @Override
            public void onLoginSuccess(User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                // Reported as LOGIN_BIND whichever scene the flow started from.
                notifyLoginType(LoginScene.LOGIN_BIND);
                callback.onLoginSuccess(user);
                LoginType loginType = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(fromScene.name(), loginType != null ? (loginType.isLoginable() ? loginType.getName() : "unknown") : "", user.uid, 0, 0);
            }

            @Override
            public void onLoginEvent(String eventType, User user) {
                AnalyticsTracker.getInstance().setUserId(user.uid);
                AnalyticsTracker.getInstance().trackLoginFinish(user.loginType, "success");
                try {
                    DialogHelper.DialogBuilder.createToast(MpayOverseaApi.this.activity, eventType).show();
                } catch (Throwable ignored) {
                }
                callback.onLoginSuccess(user);
                LoginType loginType = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(fromScene.name(), loginType != null ? (loginType.isLoginable() ? loginType.getName() : "unknown") : "", user.uid, 0, 0);
            }

            @Override
            public void onUserLogout() {
                // The cancel is recorded before the caller is told.
                reportLoginCancel();
                callback.onUserLogout();
                LineGameInitializer.getInstance().disableTrackUser();
                LoginType loginType = SdkContext.getPolicy().getPlatform();
                Monitor.getInstance().traceLoginDone(fromScene.name(), loginType != null ? (loginType.isLoginable() ? loginType.getName() : "unknown") : "", "", 10, 100);
            }
        }));
    }

    /**
     * Records a "cancel" finish against the platform currently in the policy, or a null type when
     * none is set.
     */
    private void reportLoginCancel() {
        LoginType type = SdkContext.getPolicy().getPlatform();
        AnalyticsTracker.getInstance().trackLoginFinish(type != null ? type.getCode() : null, "cancel");
    }

    // 登录成功后按场景上报登录，返回提示信息时弹出toast
    private void notifyLoginType(LoginScene loginType) {
        // Does nothing without a stored uid and token. Otherwise it asks LinkAccountManager to
        // link the account, and each of its three outcomes starts an AccountLoginTask4 for the
        // same user and scene.
        LoginUser loginInfo2 = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginInfo2 == null || !loginInfo2.hasUidAndToken()) {
            return;
        }
        LinkAccountManager.getInstance().linkAccount(activity, loginType, loginInfo2, new ResultCallback3<LoginInfo>() {
            @Override
            public void onStart() {
                // When linking starts, and again on failure, the task runs without link data and
                // without a callback, so its result is not used.
                AccountLoginTask4 task = new AccountLoginTask4(MpayOverseaApi.this.activity, SdkContext.getInstance().getGameId(), loginType, loginInfo2.uid, loginInfo2.token, loginInfo2.loginType, false, null);
                task.execute();
            }

            @Override
            public void onSuccess(LoginInfo data) {
                // After a successful link the data is passed on, and both result callbacks show
                // the server's message text as a toast when one is present.
                AccountLoginTask4 task = new AccountLoginTask4(MpayOverseaApi.this.activity, SdkContext.getInstance().getGameId(), loginType, loginInfo2.uid, loginInfo2.token, loginInfo2.loginType, data, false, new AccountLoginTask4.LoginCallback(MpayOverseaApi.this.activity, SdkContext.getInstance().getGameId(), loginType) {
                    @Override
                    public void onSuccess(AccountInfo2 result) {
                        AccountInfo2.Message message = result == null ? null : result.message;
                        if (message != null) {
                            // Toast errors are swallowed so they cannot break the reporting flow.
                            try {
                                DialogHelper.DialogBuilder.createToast(activity, message.text).show();
                            } catch (Throwable ignored) {
                            }
                        }
                    }

                    @Override
                    public void onResult(AccountInfo2 result) {
                        AccountInfo2.Message message = result == null ? null : result.message;
                        if (message != null) {
                            try {
                                DialogHelper.DialogBuilder.createToast(activity, message.text).show();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                });
                task.execute();
            }

            @Override
            public void onFailed(int code, String msg) {
                // Same as onStart: the failure code and message are not used.
                AccountLoginTask4 task = new AccountLoginTask4(MpayOverseaApi.this.activity, SdkContext.getInstance().getGameId(), loginType, loginInfo2.uid, loginInfo2.token, loginInfo2.loginType, false, null);
                task.execute();
            }
        });
    }
}
