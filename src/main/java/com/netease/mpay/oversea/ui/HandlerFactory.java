/*
 * Chooses the UI handler an activity runs for a request code. createHandler maps most codes
 * straight to their page or presenter, and routes the login codes to createLoginHandler.
 * createLoginHandler picks a branch from the request code and the shared policy from SdkContext,
 * then reads saved login info from the login service. It passes that info to the quick-start,
 * direct or auto-login chooser. Each chooser ends in createLoginTypeHandler or in a token or plain
 * login page. TransmissionDataWrapper carries the caller's data into the handlers and reports
 * failures back to the callback that data registered.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.LinkAccountManager;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.AccountPresenter;
import com.netease.mpay.oversea.PaymentWebActivity;
import com.netease.mpay.oversea.LvuPage;
import com.netease.mpay.oversea.GuestMigrateTask;
import com.netease.mpay.oversea.SessionManager2;
import com.netease.mpay.oversea.SdkContext;

public class HandlerFactory {

    /**
     * Code 30 uses the quick-login record and code 27 opens a given login type. Every other login
     * code is sorted by policy: third-party login goes to quick start, a non-NT policy goes to
     * direct login, and the rest go to auto login.
     */
    private static BaseUiHandler createLoginHandler(Activity activity, int requestCode, TransmissionData.LoginData data) {
        Intent intent = activity.getIntent();
        if (requestCode == 30) {
            return createHandlerForCachedLogin(activity, data);
        }
        // The login type comes from the intent's login_type extra as a code; without the extra it
        // defaults to the guest code.
        if (requestCode == 27) {
            return createLoginTypeHandler(activity, LoginType.fromCode(intent.getIntExtra("login_type", LoginType.GUEST.getCode())), data);
        }
        // In each of the three branches below, a restorable linked account takes priority: the
        // restore page opens with a new LINK_RESTORE_ACCOUNT scene that keeps only the caller's
        // callback.
        if (SdkContext.getPolicy().isThirdPartyLogin()) {
            if (LinkAccountManager.getInstance().isCouldRestoreAccount()) {
                return new BaseLoginPage(activity, LoginType.LINK_RESTORE_ACCOUNT_PGS,
                        new TransmissionData.LoginData(LoginScene.LINK_RESTORE_ACCOUNT, data.getCallback()));
            }
            return createQuickStartHandler(activity, new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo(), data);
        }
        // When the policy is not third-party, codes 28 and 29 and an NT-login policy skip the
        // direct path and reach the auto-login choice below.
        if (!SdkContext.getPolicy().isNtLogin() && requestCode != 28 && requestCode != 29) {
            if (LinkAccountManager.getInstance().isCouldRestoreAccount()) {
                return new BaseLoginPage(activity, LoginType.LINK_RESTORE_ACCOUNT_PGS,
                        new TransmissionData.LoginData(LoginScene.LINK_RESTORE_ACCOUNT, data.getCallback()));
            }
            return createDirectLoginHandler(activity, new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo(), data);
        }
        if (LinkAccountManager.getInstance().isCouldRestoreAccount()) {
            return new BaseLoginPage(activity, LoginType.LINK_RESTORE_ACCOUNT_PGS,
                    new TransmissionData.LoginData(LoginScene.LINK_RESTORE_ACCOUNT, data.getCallback()));
        }
        return createAutoLoginHandler(activity, new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo(), data);
    }

    /**
     * Returns the plain LoginActivity when info is null, auto login is off, or the user has logged
     * out. The activity must be a FragmentActivity, because every fallback casts it.
     */
    private static BaseUiHandler createAutoLoginHandler(Activity activity, LoginUser info, TransmissionData.LoginData data) {
        if (info != null && SdkContext.getPolicy().canAutoLogin.get() && !info.hasLogout) {
            // Without a stored token, the saved type is retried only if it is known and offered by
            // the policy; refresh() runs first and canAutoLogin is checked again afterwards.
            if (TextUtils.isEmpty(info.token)) {
                if (LoginType.UNKNOWN != info.loginType && SdkContext.getPolicy().hasPlatform(info.loginType)) {
                    info.refresh();
                    Logger3.logDebug("new LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
                    if (SdkContext.getPolicy().canAutoLogin.get()) {
                        // An empty uid after refresh turns this into a LOGIN scene instead of
                        // AUTO_LOGIN; only the callback of the incoming data is carried over.
                        return createLoginTypeHandler(activity, info.loginType,
                                new TransmissionData.LoginData(TextUtils.isEmpty(info.uid) ? LoginScene.LOGIN : LoginScene.AUTO_LOGIN,
                                data.getCallback()));
                    }
                    return new LoginActivity((FragmentActivity) activity);
                }
                // An unknown or unavailable type switches auto login off in the shared policy, so
                // later checks of canAutoLogin see false until it is set again.
                SdkContext.getPolicy().canAutoLogin.set(false);
                return new LoginActivity((FragmentActivity) activity);
            }
            Logger3.logDebug("LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
            // A stored token skips the type-specific page and opens the token page in the
            // AUTO_LOGIN scene.
            return new BaseLoginPage(activity, LoginType.TOKEN, new TransmissionData.LoginData(LoginScene.AUTO_LOGIN, data.getCallback()));
        }
        return new LoginActivity((FragmentActivity) activity);
    }

    /**
     * Unlike auto login, this path does not check canAutoLogin, and it passes the caller's own
     * data to saved-login pages.
     */
    private static BaseUiHandler createDirectLoginHandler(Activity activity, LoginUser info, TransmissionData.LoginData data) {
        // 有 uid 或有效登录类型时沿用已保存的登录信息
        if (info != null && (!TextUtils.isEmpty(info.uid) || (info.loginType != null && LoginType.UNKNOWN != info.loginType))) {
            if (TextUtils.isEmpty(info.token)) {
                // If loginType is still null after refresh, control falls through to the
                // new-account choice below.
                info.refresh();
                if (info.loginType != null) {
                    Logger3.logDebug("new LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
                    return createLoginTypeHandler(activity, info.loginType, data);
                }
            } else {
                return new BaseLoginPage(activity, LoginType.TOKEN, data);
            }
        }
        // New-account choice: an account already stored by the login service means guest login;
        // otherwise Google in the QUERY scene if the policy offers it, else guest login.
        Logger3.logDebug("====new account login=====");
        if (!TextUtils.isEmpty(new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getAccount())) {
            return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
        }
        SessionManager2 config = SdkContext.getPolicy();
        LoginType type = LoginType.GOOGLE;
        if (config.hasPlatform(type)) {
            return createLoginTypeHandler(activity, type, new TransmissionData.LoginData(LoginScene.QUERY, data.getCallback()));
        }
        return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
    }

    /**
     * The new-account branch runs only when the policy marks the account as new and no login info
     * is saved. Any other case goes to createAutoLoginHandler, which returns LoginActivity for
     * null info. Example: with GUEST unavailable, no stored account and GOOGLE available, the
     * Google page opens in the QUERY scene; if GOOGLE is unavailable too, guest login still opens.
     */
    private static BaseUiHandler createQuickStartHandler(Activity activity, LoginUser info, TransmissionData.LoginData data) {
        if (SdkContext.getPolicy().isAccountNew() && info == null) {
            Logger3.logDebug("====new account login=====");
            if (SdkContext.getPolicy().hasPlatform(LoginType.GUEST)) {
                return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
            }
            if (!TextUtils.isEmpty(new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getAccount())) {
                return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
            }
            SessionManager2 config = SdkContext.getPolicy();
            LoginType type = LoginType.GOOGLE;
            if (config.hasPlatform(type)) {
                return createLoginTypeHandler(activity, type, new TransmissionData.LoginData(LoginScene.QUERY, data.getCallback()));
            }
            return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
        }
        return createAutoLoginHandler(activity, info, data);
    }

    /**
     * Looks up the quick-login record named by data.loginName. It returns null when there is no
     * record or the record has no uid, and createHandler passes that null on.
     */
    private static BaseUiHandler createHandlerForCachedLogin(Activity activity, TransmissionData.LoginData data) {
        String gameId = SdkContext.getInstance().getGameId();
        UserSession record = new ServiceFactory(activity, gameId).getQuickLoginService().getAccount(data.loginName);
        LoginUser info;
        if (record != null) {
            info = record.toLoginResult();
        } else {
            info = null;
        }
        if (info != null && !TextUtils.isEmpty(info.uid)) {
            // A stored token opens the token page unless the scene is QUICK_LOGIN_GUIDE, which
            // always goes to the page for the record's own login type.
            if (!TextUtils.isEmpty(info.token) && data.mode != LoginScene.QUICK_LOGIN_GUIDE) {
                return new BaseLoginPage(activity, LoginType.TOKEN, data);
            }
            Logger3.logDebug("new LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
            return createLoginTypeHandler(activity, info.loginType, data);
        }
        return null;
    }

    /**
     * Null or empty tokens are logged as they are, and any other token becomes a fixed mask, so
     * logs show whether a token exists without its value.
     */
    private static String maskToken(String token) {
        return TextUtils.isEmpty(token) ? token : "******";
    }

    /**
     * Several codes share a kind of handler (7 and 36, 15 and 17), and unlisted codes such as 34
     * return null. Login codes pass wrapper.getLoginData(), which is null unless the wrapper holds
     * LoginData, and several login paths dereference it.
     */
    public static BaseUiHandler createHandler(Activity activity, int requestCode, TransmissionDataWrapper wrapper) {
        // 0、24、27~30 走登录流程
        if (requestCode != 0) {
            if (requestCode == 7) {
                return new AccountPresenter(activity);
            }
            if (requestCode == 15 || requestCode == 17) {
                return new LoginController(activity, wrapper.getLoginData());
            }
            if (requestCode == 20) {
                return new PermissionPage(activity);
            }
            if (requestCode == 23) {
                return new PaymentWebActivity(activity);
            }
            // Code 24 skips this switch and reaches the login handler, and codes 27 to 30 break
            // out of it to the same place.
            if (requestCode != 24) {
                switch (requestCode) {
                    case 26:
                        return new FeedbackPage(activity);
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        break;
                    case 31:
                        return new ApiLoginActivity(activity);
                    case 32:
                        return new WebVerifyPage(activity, wrapper.getVerifyWebData());
                    case 33:
                        return new LvuPage(activity, wrapper.getLoginData());
                    default:
                        switch (requestCode) {
                            case 35:
                                return new WebLoginPage2(activity, wrapper.getLoginData());
                            case 36:
                                return new AccountPresenter(activity);
                            case 37:
                                return new GuestMigrateTask(activity, wrapper.getLoginData());
                            case 38:
                                return new WebLoginPage3(activity, wrapper.getLoginData());
                            case 39:
                                return new WebLoginPage(activity, wrapper.getLoginData());
                            default:
                                return null;
                        }
                }
            }
        }
        return createLoginHandler(activity, requestCode, wrapper.getLoginData());
    }

    /**
     * For PSN, STEAM, NT_PASSPORT, PN and INHERIT, the policy's stored credential is written into
     * data.accountId before the handler is built, so the passed data object is changed. A null
     * type makes the switch throw NullPointerException.
     */
    public static BaseUiHandler createLoginTypeHandler(Activity activity, LoginType type, TransmissionData.LoginData data) {
        switch (type) {
            case GUEST:
                return new BaseLoginPage(activity, LoginType.GUEST, data);
            case GOOGLE:
                return new BaseLoginPage(activity, LoginType.GOOGLE, data);
            case NT_EMAIL:
                return new BaseLoginPage(activity, LoginType.NT_EMAIL, data);
            case PSN:
                data.accountId = SdkContext.getPolicy().getPsnToken();
                return new LoginController(activity, type, data);
            case STEAM:
                data.accountId = SdkContext.getPolicy().getSteamId();
                return new LoginController(activity, type, data);
            case NT_PASSPORT_UPDATE:
            case NT_PASSPORT_WEB:
                return new LoginController(activity, type, data);
            case NT_PASSPORT:
                data.accountId = SdkContext.getPolicy().getNtPassportToken();
                return new BaseLoginPage(activity, type, data);
            case PN:
                data.accountId = SdkContext.getPolicy().getPnToken();
                return new LoginController(activity, type, data);
            case INHERIT:
                data.accountId = SdkContext.getPolicy().getInheritToken();
                return new LoginController(activity, type, data);
            default:
                return new BaseLoginPage(activity, type, data);
        }
    }

    /**
     * Is itself a LoginData built with the LOGIN scene and no callback, so its own key is -1. What
     * matters is the wrapped baseData, and each accessor returns null when that is missing or of
     * another type.
     */
    public static class TransmissionDataWrapper extends TransmissionData.LoginData {
        TransmissionData.BaseData baseData;

        public TransmissionDataWrapper(TransmissionData.BaseData baseData) {
            super(LoginScene.LOGIN, null);
            this.baseData = baseData;
        }

        /**
         * Sends the failure to whichever callback the wrapped data registered. The feedback
         * callback gets neither code nor message, and other data types get nothing. For example,
         * code -1 reaches a login callback as 1005 and a payment callback as 2003, while code 42
         * reaches either unchanged.
         */
        public void notifyFailure(int code, String message) {
            TransmissionData.BaseData baseData = this.baseData;
            if (baseData == null) {
                return;
            }
            // -1 时替换为各业务的默认错误码
            if (baseData instanceof TransmissionData.LoginData) {
                MpayLoginCallback callback = ((TransmissionData.LoginData) baseData).getCallback();
                if (callback != null) {
                    callback.onFailure(-1 == code ? 1005 : code, message, 102);
                }
            } else if (baseData instanceof TransmissionData.FeedbackData) {
                FeedbackCallback callback = ((TransmissionData.FeedbackData) baseData).getCallback();
                if (callback != null) {
                    callback.onFailure();
                }
            } else if (baseData instanceof TransmissionData.PaymentWebData) {
                PaymentCallback callback = ((TransmissionData.PaymentWebData) baseData).getCallback();
                if (callback != null) {
                    callback.onPaymentFinish(-1 == code ? 2003 : code);
                }
            }
        }

        TransmissionData.LoginData getLoginData() {
            TransmissionData.BaseData baseData = this.baseData;
            if (baseData == null) {
                return null;
            }
            if (baseData instanceof TransmissionData.LoginData) {
                return (TransmissionData.LoginData) baseData;
            }
            return null;
        }

        TransmissionData.VerifyWebData getVerifyWebData() {
            TransmissionData.BaseData baseData = this.baseData;
            if (baseData == null) {
                return null;
            }
            if (baseData instanceof TransmissionData.VerifyWebData) {
                return (TransmissionData.VerifyWebData) baseData;
            }
            return null;
        }
    }
}
