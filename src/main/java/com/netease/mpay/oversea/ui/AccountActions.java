/*
 * Holds the static account entry points for auto login, channel login, binding, unbinding and
 * third-party authorization, each starting from the current LoginUser read through ServiceFactory.
 * Login and bind requests go through loginByType, which turns a LoginType and LoginScene into a
 * LoginData. It then either runs an in-place email or passport page, when the activity is an
 * MpayActivity, or launches another screen. Bind and unbind results are translated from
 * login-style codes into the codes their own callbacks expect. Unbind may first route the user
 * through a settings step, and then runs a LoginTask2 whose outcome reaches UnbindLoginCallback.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AccountPresenter;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.BaseLoginHandler;
import com.netease.mpay.oversea.CallResult;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.DeviceManager;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LinkAccountManager;
import com.netease.mpay.oversea.LoginCallbackAdapter2;
import com.netease.mpay.oversea.LoginChannelInfo;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginTask2;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.CallResultListener;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SerializedBundle;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.thirdapi.ThirdApiAuth;
import com.netease.mpay.oversea.widget.DialogHelper;

public class AccountActions {

    /**
     * A restorable linked account makes this true on its own. Without a usable session (null,
     * logged out, or missing uid or token), nothing else counts. With a full session, the policy's
     * canAutoLogin flag can also make it true.
     */
    public static boolean canAutoLogin(Activity activity, String gameId) {
        LoginUser loginUser = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();

        if (loginUser == null || loginUser.isLoggedOut() || !loginUser.hasUidAndToken()) {
            return LinkAccountManager.getInstance().isCouldRestoreAccount();
        }

        return SdkContext.getPolicy().canAutoLogin.get() || LinkAccountManager.getInstance().isCouldRestoreAccount();
    }

    /**
     * The outcome always reaches the callback, and the hosting activity is finished once the work
     * is handed off. A stored token goes to the token login page. An empty token triggers a
     * refresh and a login by stored type. The scene is LOGIN when the uid is still empty,
     * otherwise AUTO_LOGIN.
     */
    public static void autoLogin(final Activity activity, String gameId, final LoginCallbackAdapter2 callback) {
        final LoginUser loginUser = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();

        if (loginUser == null || loginUser.isLoggedOut()) {
            // Subcode 102 is used when there is no stored user to take a minorStatus from.
            callback.onFailure(1006, "", loginUser != null ? loginUser.minorStatus : 102);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return;
        }

        if (TextUtils.isEmpty(loginUser.token)) {
            // refresh new token
            loginUser.refresh();
            Logger3.logDebug("new LoginInfo:\nuid:" + loginUser.uid + "\ntype:" + loginUser.loginType.name() + "\naccount:" + loginUser.account);

            try {
                // loginByType throws only for LoginType.UNKNOWN, which lands in the catch below.
                loginByType(activity, null, loginUser.loginType,
                        TextUtils.isEmpty(loginUser.uid) ? LoginScene.LOGIN : LoginScene.AUTO_LOGIN, callback);

                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            } catch (IllegalArgumentException e) {
                // For an unusable type the activity stays open behind an expired-login dialog.
                // Confirming clears the policy's auto-login flag, so later canAutoLogin calls rely
                // only on account restore, then reports 1006 and finishes.
                final AlertInfo errorInfo = new AlertInfo(10018,
                        ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_expired));
                DialogHelper.DialogBuilder.fromAlertInfo(activity, errorInfo, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        SdkContext.getPolicy().canAutoLogin.set(false);
                        callback.onFailure(1006, errorInfo.message, loginUser.minorStatus);
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).setActions("login_guide_token_invalid", "login", "close").show();
            }
        } else {
            Logger3.logDebug("LoginInfo:\nuid:" + loginUser.uid + "\ntype:" + loginUser.loginType.name() + "\naccount:" + loginUser.account);

            // token login.
            TokenLoginPage.startTokenLogin(activity, new TransmissionData.LoginData(LoginScene.AUTO_LOGIN, callback));

            // The token login page has already been started, so this activity can close.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * An unknown type is reported as 1003 with the not-supported message and subcode 102 instead
     * of the exception escaping.
     */
    public static void loginWithChannel(Activity activity, PageNavigator pageNavigator, LoginType loginType, LoginCallbackAdapter2 callback) {
        try {
            loginByType(activity, pageNavigator, loginType, LoginScene.LOGIN_BIND, callback);
        } catch (IllegalArgumentException e) {
            callback.onFailure(1003,
                    ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_channel_not_support),
                    102);
        }
    }

    /**
     * Checks that a complete session exists (1006 otherwise) and that the target type is bindable
     * (1007 for GUEST or UNKNOWN). Because UNKNOWN is rejected here, loginByType cannot throw from
     * this call.
     */
    public static void bindChannel(Activity activity, PageNavigator pageNavigator, String gameId, int loginType, final MpayBindCallback bindCallback) {
        LoginUser loginUser = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();

        if (loginUser == null || !loginUser.hasUidAndToken() || loginUser.loginType == null
                || loginUser.availableTypes == null || loginUser.availableTypes.isEmpty()) {
            bindCallback.onFailure(1006, null);
            return;
        }

        LoginType bindLoginType = LoginType.fromCode(loginType);
        if (LoginType.GUEST == bindLoginType
                || LoginType.UNKNOWN == bindLoginType) {
            bindCallback.onFailure(1007, null);
            return;
        }
        loginByType(activity, pageNavigator, bindLoginType, LoginScene.API_BIND, new LoginCallbackAdapter2() {
            @Override
            public void onLoginSuccess(User user) {
                if (bindCallback != null) {
                    bindCallback.onBindSuccess(user);
                }
            }

            @Override
            public void onDialogFinish(User user) {
                if (bindCallback == null) {
                    return;
                }
                if (user != null) {
                    bindCallback.onBindSuccess(user);
                } else {
                    bindCallback.onFailure(1004, null);
                }
            }

            @Override
            public void onUserLogout() {
                if (bindCallback != null) {
                    bindCallback.onUserLogout();
                }
            }

            // Example of the mapping: 1000 becomes 1004, 1002 and 1003 become 1003, 1001 and 1006
            // pass through unchanged, and any other code, such as 1008, becomes 1005.
            @Override
            public void onFailure(int code, String message, int subCode) {
                // Maps login failure codes to bind failure codes.
                if (code == 1000) {
                    code = 1004;
                } else if (code == 1002 || code == 1003) {
                    code = 1003;
                } else if (code != 1001 && code != 1006) {
                    code = 1005;
                }
                if (bindCallback != null) {
                    bindCallback.onFailure(code, message);
                }
            }
        });
    }

    // Throws IllegalArgumentException for an unknown login type.
    private static boolean loginByType(final Activity activity, PageNavigator pageNavigator, final LoginType loginType, LoginScene scene, final LoginCallbackAdapter2 callback) throws IllegalArgumentException {
        // This is the only path that throws, and callers rely on it to detect unsupported
        // channels.
        if (loginType == LoginType.UNKNOWN) {
            throw new IllegalArgumentException();
        }
        TransmissionData.LoginData loginData = new TransmissionData.LoginData(scene, callback).setLoginType(loginType);
        // Both API bind scenes mark the data as coming from cache.
        if (LoginScene.API_BIND == scene || LoginScene.API_BIND_VERIFY == scene) {
            loginData.setFromCache(true);
        }
        // Email and passport-family logins run as pages inside the current navigator when the
        // activity is an MpayActivity. From any other activity they open the bind screen with the
        // same LoginData. Every other type opens the generic flow by its numeric code.
        if (loginType.isNtEmail()) {
            if (activity instanceof MpayActivity) {
                new EmailLoginPage(activity, pageNavigator, loginData,
                        new LoginResultHandler(activity, false)).startLogin();
            } else {
                loginData.setLoginType(loginType);
                MpayLauncher.openBindBind(activity, loginData);
            }
        } else if (loginType.isNtPassportFamily()) {
            if (activity instanceof MpayActivity) {
                new NtPassportLoginPage(activity, pageNavigator, loginData,
                        new LoginResultHandler(activity, false)).startLogin();
            } else {
                loginData.setLoginType(loginType);
                MpayLauncher.openBindBind(activity, loginData);
            }
        } else {
            MpayLauncher.openFlowWithType(activity, loginType.getCode(), loginData);
        }
        // The result carries no information, since the method returns true or throws.
        return true;
    }

    /**
     * Delegates entirely to ThirdApiAuth.
     */
    public static boolean syncApiAuth(final Activity activity, String gameId, int type, SyncApiAuthCallback callback) {
        return ThirdApiAuth.requestAuth(activity, gameId, type, callback);
    }

    /**
     * Fails with 3003 without a complete session. A verification step runs first when the policy
     * requires verification and either binding is required for a user with a role name, or
     * NT_PASSPORT is an available type but the account is not passport bound. Example:
     * verification required, NT_PASSPORT available, not bound: needVerify is true, so the settings
     * screen opens and unbinding proceeds only on a successful result.
     */
    public static void unbind(final Activity activity, final String gameId, final int loginType, final UnBindCallback callback) {
        final LoginUser loginUser = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();

        if (loginUser == null || !loginUser.hasUidAndToken() || loginUser.loginType == null
                || loginUser.availableTypes == null || loginUser.availableTypes.isEmpty()) {
            callback.onFailure(3003, null);
            return;
        }
        boolean canUpdate = SdkContext.getPolicy().getAccount(loginUser.uid).isPassportBound();
        boolean needVerify = loginUser.availableTypes.contains(LoginType.NT_PASSPORT) && !canUpdate;
        if (SdkContext.getPolicy().isVerifyRequired()
                && ((SdkContext.getPolicy().isBindRequired() && !TextUtils.isEmpty(loginUser.roleName))
                || needVerify)) {
            AccountPresenter.openSetting(activity, LoginScene.BIND_FOR_UNBIND, new CallResultListener<User>() {
                @Override
                public void onResult(CallResult<User> result) {
                    if (result.isSuccess()) {
                        doUnbind(activity, gameId, loginType, loginUser, callback);
                    } else {
                        // A failed or cancelled settings step forwards its own code and message,
                        // not an unbind code.
                        callback.onFailure(result.getCode(), result.getMessage());
                    }
                }
            });
        } else {
            doUnbind(activity, gameId, loginType, loginUser, callback);
        }
    }

    /**
     * GUEST, UNKNOWN and NT_EMAIL are refused with 3004. Otherwise a LoginTask2 runs with the
     * current uid and token against the target type, and its outcome arrives in
     * UnbindLoginCallback under the BIND_USER scene.
     */
    private static void doUnbind(final Activity activity, final String gameId, final int loginType, final LoginUser loginUser, UnBindCallback callback) {
        LoginType unbindLoginType = LoginType.fromCode(loginType);
        if (LoginType.GUEST == unbindLoginType
                || LoginType.UNKNOWN == unbindLoginType || LoginType.NT_EMAIL == unbindLoginType) {
            callback.onFailure(3004,
                    ResourceUtil.getString(activity, R.string.netease_mpay_oversea__unbind_not_support));
            return;
        }

        LoginTask2 loginTask = new LoginTask2(activity, gameId, loginUser.uid, loginUser.token, unbindLoginType,
                new UnbindLoginCallback(activity, gameId, LoginScene.BIND_USER, callback, activity, gameId));
        loginTask.start();
    }

    /**
     * Translates each BaseLoginHandler outcome into an UnBindCallback call. The owner activity and
     * game id are kept for showing dialogs and for re-reading the stored session after success.
     * Each handler checks for a null callback.
     */
    static class UnbindLoginCallback extends BaseLoginHandler<LoginChannelInfo> {
        final UnBindCallback callback;
        final Activity ownerActivity;
        final String ownerGameId;

        UnbindLoginCallback(Activity activity, String gameId, LoginScene mode, UnBindCallback callback,
                            Activity ownerActivity, String ownerGameId) {
            super(activity, gameId, mode);
            this.callback = callback;
            this.ownerActivity = ownerActivity;
            this.ownerGameId = ownerGameId;
        }

        /**
         * The failure is reported only after the user dismisses the dialog, so nothing reaches the
         * callback while it is showing.
         */
        @Override
        public void onErrorCode(final int errorCode, final AlertInfo error) {
            DialogHelper.DialogBuilder.createSingleButtonDialog(ownerActivity, error.message,
                    ResourceUtil.getString(
                            ownerActivity, R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onFailure(mapErrorCode(errorCode), error.message);
                            }
                        }
                    }).show();

        }

        // Maps server error codes to unbind callback codes.
        private int mapErrorCode(int errorCode) {
            // Example: 10002, 10003 or 10007 give 3002, 10004 gives 3001, and anything else, such
            // as 10005, gives 3005.
            switch (errorCode) {
                case 10002:
                case 10003:
                case 10007:
                    return 3002;
                case 10004:
                    return 3001;
                default:
                    return 3005;
            }
        }

        /**
         * Builds the User from the server's account info, with a null token argument and the
         * platform code taken from loginInfo.
         */
        @Override
        public void onLoginDone(String gameId, final AccountInfo3 loginInfo) {
            if (callback != null) {
                callback.onSuccess(new User(loginInfo.userId, loginInfo.sessionId, null,
                        loginInfo.platform.getCode(), gameId, loginInfo.nickname, loginInfo.errorCode,
                        String.valueOf(loginInfo.type), LoginType.toCodeArray(loginInfo.loginTypes), loginInfo.extra));
            }
        }

        /**
         * Ignores the LoginChannelInfo and rebuilds the User from the stored current login, the
         * policy's account token for its type, and the device session id.
         */
        @Override
        public void onSuccess(LoginChannelInfo loginInfo) {
            if (callback != null) {
                LoginUser loginUser = new ServiceFactory(ownerActivity, ownerGameId).getLoginService().getCurrentLogin();
                SerializedBundle serializedDevice = DeviceManager.getInstance(ownerActivity, ownerGameId).getDevice();
                // An empty string stands in when no device record is stored.
                final String deviceId = serializedDevice == null ? "" : serializedDevice.sessionId;
                callback.onSuccess(new User(loginUser.uid, loginUser.sdkUid,
                        SdkContext.getPolicy().getAccountToken(loginUser.uid, loginUser.loginType),
                        loginUser.loginType.getCode(), deviceId,
                        loginUser.roleName, loginUser.minorStatus, String.valueOf(loginUser.deviceStatus),
                        LoginType.toCodeArray(loginUser.availableTypes), loginUser.bindIdList));
            }
        }

        /**
         * This outcome is reported as failure 10001 carrying the alert message.
         */
        @Override
        public void onSuccess2(AlertInfo error) {
            if (callback != null) {
                callback.onFailure(10001, error.message);
            }
        }

        /**
         * A plain failure is surfaced to the caller as a logout.
         */
        @Override
        public void onFailure(AlertInfo error) {
            if (callback != null) {
                callback.onLogout();
            }
        }
    }

    /**
     * Does nothing until policy data is ready or when there is no stored user. Otherwise it asks
     * ThirdApiAuth to switch account for each available type whose flag is set in loginAccounts.
     */
    public static void revokeThirdPartyAuth(Activity activity, final String gameId) {
        if (!SdkContext.getPolicy().isDataReady()) {
            return;
        }
        LoginUser loginUser = new ServiceFactory(activity, gameId).getLoginService().getCurrentLogin();
        if (loginUser == null) {
            return;
        }
        for (LoginType loginType : loginUser.availableTypes) {
            if (!loginType.hasFlag(loginUser.loginAccounts)) {
                continue;
            }
            ThirdApiAuth.switchAccount(activity, loginType.getCode());
        }
    }

    /**
     * The next three methods are thin pass-throughs to ThirdApiAuth with the same arguments.
     */
    public static boolean checkApiAuth(final Activity activity, String gameId, int type, CheckApiAuthCallback callback) {
        return ThirdApiAuth.checkAuthValid(activity, gameId, type, callback);
    }

    public static boolean verifyApiAuth(final Activity activity, String gameId, int type, SyncApiAuthCallback callback) {
        return ThirdApiAuth.checkAuthSync(activity, gameId, type, callback);
    }

    public static String getThirdApiToken(Activity activity, String gameId, int type) {
        return ThirdApiAuth.getAuthId(activity, gameId, type);
    }
}
