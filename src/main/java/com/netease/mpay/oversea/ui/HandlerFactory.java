package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.AccountRecord;
import com.netease.mpay.oversea.AccountStorage;
import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.LinkRestoreManager;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.LoginInfo;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.AccountPresenter;
import com.netease.mpay.oversea.PaymentWebActivity;
import com.netease.mpay.oversea.LvuPage;
import com.netease.mpay.oversea.Request36Handler;
import com.netease.mpay.oversea.GuestMigrateTask;
import com.netease.mpay.oversea.SdkConfig;
import com.netease.mpay.oversea.SdkManager;

public class HandlerFactory {

    private static BaseUiHandler createLoginHandler(Activity activity, int requestCode, TransmissionData.LoginData data) {
        Intent intent = activity.getIntent();
        if (requestCode == 30) {
            return createHandlerForCachedLogin(activity, data);
        }
        if (requestCode == 27) {
            return createLoginTypeHandler(activity, LoginType.fromId(intent.getIntExtra("login_type", LoginType.GUEST.getId())), data);
        }
        if (SdkManager.getConfig().isQuickStartEnabled()) {
            if (LinkRestoreManager.getInstance().hasPendingRestore()) {
                return new LoginHandler(activity, LoginType.LINK_RESTORE_ACCOUNT_PGS,
                        new TransmissionData.LoginData(LoginScene.LINK_RESTORE_ACCOUNT, data.getCallback()));
            }
            return createQuickStartHandler(activity, new AccountStorage(activity, SdkManager.getAppInfo().getGameId()).getLoginInfoStore().getLoginInfo(), data);
        }
        if (!SdkManager.getConfig().isLoginSelectEnabled() && requestCode != 28 && requestCode != 29) {
            if (LinkRestoreManager.getInstance().hasPendingRestore()) {
                return new LoginHandler(activity, LoginType.LINK_RESTORE_ACCOUNT_PGS,
                        new TransmissionData.LoginData(LoginScene.LINK_RESTORE_ACCOUNT, data.getCallback()));
            }
            return createDirectLoginHandler(activity, new AccountStorage(activity, SdkManager.getAppInfo().getGameId()).getLoginInfoStore().getLoginInfo(), data);
        }
        if (LinkRestoreManager.getInstance().hasPendingRestore()) {
            return new LoginHandler(activity, LoginType.LINK_RESTORE_ACCOUNT_PGS,
                    new TransmissionData.LoginData(LoginScene.LINK_RESTORE_ACCOUNT, data.getCallback()));
        }
        return createAutoLoginHandler(activity, new AccountStorage(activity, SdkManager.getAppInfo().getGameId()).getLoginInfoStore().getLoginInfo(), data);
    }

    private static BaseUiHandler createAutoLoginHandler(Activity activity, LoginInfo info, TransmissionData.LoginData data) {
        if (info != null && SdkManager.getConfig().autoLoginEnabled.get() && !info.skipAutoLogin) {
            if (TextUtils.isEmpty(info.token)) {
                if (LoginType.UNKNOWN != info.loginType && SdkManager.getConfig().isLoginTypeEnabled(info.loginType)) {
                    info.renew();
                    Logger3.logDebug("new LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
                    if (SdkManager.getConfig().autoLoginEnabled.get()) {
                        return createLoginTypeHandler(activity, info.loginType,
                                new TransmissionData.LoginData(TextUtils.isEmpty(info.uid) ? LoginScene.LOGIN : LoginScene.AUTO_LOGIN,
                                data.getCallback()));
                    }
                    return new AccountSelectHandler((FragmentActivity) activity);
                }
                SdkManager.getConfig().autoLoginEnabled.set(false);
                return new AccountSelectHandler((FragmentActivity) activity);
            }
            Logger3.logDebug("LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
            return new LoginHandler(activity, LoginType.TOKEN, new TransmissionData.LoginData(LoginScene.AUTO_LOGIN, data.getCallback()));
        }
        return new AccountSelectHandler((FragmentActivity) activity);
    }

    private static BaseUiHandler createDirectLoginHandler(Activity activity, LoginInfo info, TransmissionData.LoginData data) {
        // 有 uid 或有效登录类型时沿用已保存的登录信息
        if (info != null && (!TextUtils.isEmpty(info.uid) || (info.loginType != null && LoginType.UNKNOWN != info.loginType))) {
            if (TextUtils.isEmpty(info.token)) {
                info.renew();
                Logger3.logDebug("new LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
                return createLoginTypeHandler(activity, info.loginType, data);
            }
            return new LoginHandler(activity, LoginType.TOKEN, data);
        }
        Logger3.logDebug("====new account login=====");
        if (!TextUtils.isEmpty(new AccountStorage(activity, SdkManager.getAppInfo().getGameId()).getLoginInfoStore().getGuestUid())) {
            return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
        }
        SdkConfig config = SdkManager.getConfig();
        LoginType type = LoginType.GOOGLE;
        if (config.isLoginTypeEnabled(type)) {
            return createLoginTypeHandler(activity, type, new TransmissionData.LoginData(LoginScene.QUERY, data.getCallback()));
        }
        return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
    }

    private static BaseUiHandler createQuickStartHandler(Activity activity, LoginInfo info, TransmissionData.LoginData data) {
        if (SdkManager.getLoginPolicy().allowNewAccountLogin() && info == null) {
            Logger3.logDebug("====new account login=====");
            if (SdkManager.getConfig().isGuestFirst()) {
                return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
            }
            if (!TextUtils.isEmpty(new AccountStorage(activity, SdkManager.getAppInfo().getGameId()).getLoginInfoStore().getGuestUid())) {
                return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
            }
            SdkConfig config = SdkManager.getConfig();
            LoginType type = LoginType.GOOGLE;
            if (config.isLoginTypeEnabled(type)) {
                return createLoginTypeHandler(activity, type, new TransmissionData.LoginData(LoginScene.QUERY, data.getCallback()));
            }
            return createLoginTypeHandler(activity, LoginType.GUEST, new TransmissionData.LoginData(LoginScene.LOGIN, data.getCallback()));
        }
        return createAutoLoginHandler(activity, info, data);
    }

    private static BaseUiHandler createHandlerForCachedLogin(Activity activity, TransmissionData.LoginData data) {
        String gameId = SdkManager.getAppInfo().getGameId();
        AccountRecord record = new AccountStorage(activity, gameId).getAccountStore().findByName(data.loginName);
        LoginInfo info;
        if (record != null) {
            info = record.getLoginInfo();
        } else {
            info = null;
        }
        if (info != null && !TextUtils.isEmpty(info.uid)) {
            if (!TextUtils.isEmpty(info.token) && data.mode != LoginScene.QUICK_LOGIN_GUIDE) {
                return new LoginHandler(activity, LoginType.TOKEN, data);
            }
            Logger3.logDebug("new LoginInfo:\nuid:" + info.uid + "\ntoken:" + maskToken(info.token) + "\ntype:" + info.loginType.name() + "\naccount:" + info.account);
            return createLoginTypeHandler(activity, info.loginType, data);
        }
        return null;
    }

    private static String maskToken(String token) {
        return TextUtils.isEmpty(token) ? token : "******";
    }

    public static BaseUiHandler createHandler(Activity activity, int requestCode, TransmissionDataWrapper wrapper) {
        // 0、24、27~30 走登录流程
        if (requestCode != 0) {
            if (requestCode == 7) {
                return new AccountPresenter(activity);
            }
            if (requestCode == 15 || requestCode == 17) {
                return new WebLoginHandler(activity, wrapper.getLoginData());
            }
            if (requestCode == 20) {
                return new Request20Handler(activity);
            }
            if (requestCode == 23) {
                return new PaymentWebActivity(activity);
            }
            if (requestCode != 24) {
                switch (requestCode) {
                    case 26:
                        return new Request26Handler(activity);
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        break;
                    case 31:
                        return new Request31Handler(activity);
                    case 32:
                        return new WebVerifyHandler(activity, wrapper.getVerifyWebData());
                    case 33:
                        return new LvuPage(activity, wrapper.getLoginData());
                    default:
                        switch (requestCode) {
                            case 35:
                                return new Request35Handler(activity, wrapper.getLoginData());
                            case 36:
                                return new Request36Handler(activity);
                            case 37:
                                return new GuestMigrateTask(activity, wrapper.getLoginData());
                            case 38:
                                return new Request38Handler(activity, wrapper.getLoginData());
                            case 39:
                                return new Request39Handler(activity, wrapper.getLoginData());
                            default:
                                return null;
                        }
                }
            }
        }
        return createLoginHandler(activity, requestCode, wrapper.getLoginData());
    }

    public static BaseUiHandler createLoginTypeHandler(Activity activity, LoginType type, TransmissionData.LoginData data) {
        switch (type) {
            case GUEST:
                return new LoginHandler(activity, LoginType.GUEST, data);
            case GOOGLE:
                return new LoginHandler(activity, LoginType.GOOGLE, data);
            case NT_EMAIL:
                return new LoginHandler(activity, LoginType.NT_EMAIL, data);
            case PSN:
                data.accountId = SdkManager.getConfig().getPsnAccountId();
                return new WebLoginHandler(activity, type, data);
            case STEAM:
                data.accountId = SdkManager.getConfig().getSteamAccountId();
                return new WebLoginHandler(activity, type, data);
            case NT_PASSPORT_UPDATE:
            case NT_PASSPORT_WEB:
                return new WebLoginHandler(activity, type, data);
            case NT_PASSPORT:
                data.accountId = SdkManager.getConfig().getPassportAccountId();
                return new LoginHandler(activity, type, data);
            case PN:
                data.accountId = SdkManager.getConfig().getPnAccountId();
                return new WebLoginHandler(activity, type, data);
            case INHERIT:
                data.accountId = SdkManager.getConfig().getInheritAccountId();
                return new WebLoginHandler(activity, type, data);
            default:
                return new LoginHandler(activity, type, data);
        }
    }

    public static class TransmissionDataWrapper extends TransmissionData.LoginData {
        TransmissionData.BaseData baseData;

        public TransmissionDataWrapper(TransmissionData.BaseData baseData) {
            super(LoginScene.LOGIN, null);
            this.baseData = baseData;
        }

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
