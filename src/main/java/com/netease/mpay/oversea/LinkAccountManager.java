/*
 * Links the SDK login to a second login service held in linkService, and uses it to restore an
 * account. Callers take the shared instance and call init with an activity. Then they call either
 * queryAccount, which logs in through the service and fetches a string list for the game to decide
 * whether restore is offered, or linkAccount, which may first ask the user to trust the device.
 * Both paths keep the service's login result in the shared account field through cacheAccount.
 * Three flags gate the work: linkEnabled, restoreEnabled and couldRestoreAccount, and the last can
 * only become true while the service reports a login.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

public class LinkAccountManager {
    private static LinkAccountManager instance;
    private boolean linkEnabled = false;
    /**
     * Changed only through setCouldRestoreAccount, which keeps it false unless the service is
     * logged in.
     */
    private boolean couldRestoreAccount = false;
    private boolean restoreEnabled = true;
    /**
     * Last account taken from the service; package-visible, and cleared when tryRestoreLink cannot
     * run.
     */
    LoginInfo account;
    private ThirdPartyLoginBase linkService;

    private LinkAccountManager() {
        linkService = new PgsLogin();
    }

    /**
     * Creates the instance on first call, checking again inside the lock so concurrent first calls
     * build only one.
     */
    public static LinkAccountManager getInstance() {
        if (instance == null) {
            synchronized (LinkAccountManager.class) {
                if (instance == null) {
                    instance = new LinkAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Also turns the service's auto login on or off. A restore flag that is already true is
     * re-evaluated against the new value, so disabling clears it, while enabling never raises a
     * flag that is false.
     */
    public void setLinkEnabled(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
        linkService.setAutoLogin(this.linkEnabled);
        if (isCouldRestoreAccount()) {
            setCouldRestoreAccount(this.linkEnabled);
        }

    }

    public synchronized boolean isCouldRestoreAccount() {
        Logger3.logDebug("LinkAccount#" + " isCouldRestoreAccount :" + couldRestoreAccount);
        return couldRestoreAccount;
    }

    public void init(Activity activity) {
        Logger3.logDebug("LinkAccount#" + " init");
        linkService.init(activity, LoginScene.LOGIN);
    }

    public LoginApiBase getLinkApi() {
        return linkService;
    }

    /**
     * Scenes for which LoginScene.isSilent is true, REFRESH, PAYMENT, and any user whose code is
     * neither 102 nor 301 skip linking and get only onStart. Otherwise a null user or an allowed
     * device goes straight to tryRestoreLink, and a user whose device is not allowed sees
     * showTrustDeviceDialog first. Example: code 0 gives onStart; code 301 on a disallowed device
     * shows the dialog, where refusing fails with ERR_NOT_SUPPORT_LINK.
     */
    public void linkAccount(final Activity activity, LoginScene scene, LoginUser user, final ResultCallback3<LoginInfo> callback) {
        if (LoginScene.isSilent(scene) || LoginScene.REFRESH == scene || LoginScene.PAYMENT == scene ||
                (user != null && user.code != 102 && user.code != 301)) {
            callback.onStart();
        } else {
            if (user != null && !user.isDeviceAllowed()) {
                showTrustDeviceDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryRestoreLink(activity, callback);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFailed(MpayLoginCallback.ERR_NOT_SUPPORT_LINK, "");
                    }
                });
            } else {
                tryRestoreLink(activity, callback);
            }
        }
    }

    /**
     * Logs in only when linking is enabled and the service already reports a login, handing the
     * result to RestoreLoginCallback; otherwise restore is turned off and the caller gets onStart.
     */
    public void queryAccount(Activity activity, ResultCallback3<LoginInfo> callback) {
        if (linkEnabled && linkService.isLoggedIn()) {
            Logger3.logDebug("LinkAccount#" + " queryAccount start");
            linkService.startLogin(activity, new RestoreLoginCallback(this, activity, callback));
        } else {
            Logger3.logDebug("LinkAccount#" + " PGS disable restore account");
            setCouldRestoreAccount(false);
            callback.onStart();
        }
    }

    /**
     * Confirming starts a PassportLoginTask3 before calling confirmListener; refusing calls
     * cancelListener. Either listener may be null.
     */
    public void showTrustDeviceDialog(final Activity activity, final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnClickListener cancelListener) {
        String title = CommonUtils.getString3(activity, R.string.netease_mpay_oversea__pgs_trust_device_warning);
        String trustMessage = CommonUtils.getString3(activity, R.string.netease_mpay_oversea__pgs_trust_device_tips);
        String confirmText = CommonUtils.getString3(activity, R.string.netease_mpay_oversea__pgs_trust_confirm);
        String refuseText = CommonUtils.getString3(activity, R.string.netease_mpay_oversea__pgs_trust_refuse);
        DialogHelper.DialogBuilder.createScrollDialogWithSub(activity,
                title, trustMessage, confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PassportLoginTask3(activity, null).execute();
                        if (confirmListener != null) {
                            confirmListener.onClick(dialog, which);
                        }
                    }
                }, refuseText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                }, false)
                .setActions("trust_tip", "confirm", "cancel").show();
    }

    /**
     * Unlike queryAccount this also requires restoreEnabled. On success the caller receives the
     * cached account field rather than data, so for a repeated uid it gets the earlier object with
     * only its sessionId refreshed.
     */
    private void tryRestoreLink(Activity activity, final ResultCallback3<LoginInfo> callback) {
        if (linkEnabled && restoreEnabled && linkService.isLoggedIn()) {
            linkService.startLogin(activity, new ResultCallback3<LoginInfo>() {

                @Override
                public void onSuccess(LoginInfo data) {
                    cacheAccount(data);
                    callback.onSuccess(account);
                }

                @Override
                public void onFailed(int code, String reason) {
                    callback.onFailed(code, reason);
                }

                @Override
                public void onStart() {
                    callback.onStart();
                }
            });
        } else {
            // Drops any cached account, so getAccount returns null after a link that could not
            // run.
            account = null;
            callback.onFailed(MpayLoginCallback.ERR_NOT_SUPPORT_LINK, "");
        }
    }


    /**
     * Example: passing true while the service is logged out still stores false.
     */
    public void setCouldRestoreAccount(boolean couldRestoreAccount) {
        this.couldRestoreAccount = couldRestoreAccount && linkService.isLoggedIn();
    }

    private void cacheAccount(LoginInfo loginInfo) {
        // Nothing is cached while linking is disabled, so account keeps its previous value.
        if (!linkEnabled) return;
        // Same account: only refresh its session
        if (account != null && loginInfo.uid.equals(account.uid)) {
            account.sessionId = loginInfo.sessionId;
        } else {
            account = loginInfo;
        }
    }


    public LoginInfo getAccount() {
        return account;
    }

    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }

    public String getLinkTag() {
        return "";
    }

    /**
     * Handles the service login started by queryAccount. onSuccess caches the account and queries
     * a string list for the current game id. onFailed and onStart turn restore off and pass the
     * outcome on unchanged.
     */
    class RestoreLoginCallback implements ResultCallback3<LoginInfo> {
        final LinkAccountManager manager;
        final Activity activity;
        final ResultCallback3<LoginInfo> callback;

        RestoreLoginCallback(LinkAccountManager manager, Activity activity, ResultCallback3<LoginInfo> callback) {
            this.manager = manager;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSuccess(LoginInfo data) {
            Logger3.logDebug("LinkAccount#" + " PGS Login Success");
            manager.cacheAccount(data);
            new StringListTask(activity, SdkContext.getInstance().getGameId(), data, new AccountsQueryCallback(this)).execute();
        }

        @Override
        public void onFailed(int code, String reason) {
            Logger3.logDebug("LinkAccount#" + " PGS login failed");
            manager.setCouldRestoreAccount(false);
            callback.onFailed(code, reason);
        }

        @Override
        public void onStart() {
            Logger3.logDebug("LinkAccount#" + " PGS login skip");
            manager.setCouldRestoreAccount(false);
            callback.onStart();
        }


        /**
         * Receives the string list for the cached account and makes the final call to the caller
         * of queryAccount.
         */
        class AccountsQueryCallback implements ResultCallback2<ArrayList<String>> {

            final RestoreLoginCallback restoreCallback;

            AccountsQueryCallback(RestoreLoginCallback restoreCallback) {
                this.restoreCallback = restoreCallback;
            }

            @Override
            public void onSuccess(ArrayList<String> data) {
                if (data != null) {
                    // Stored on the cached object, which for a repeated uid is the earlier one.
                    restoreCallback.manager.account.tags = data;
                }
                if (data != null && !data.isEmpty()) {
                    Logger3.logDebug("LinkAccount#" + " PGS could restore account");
                    // Restore is offered only when the settings' first-open flag is set and the
                    // service is still logged in.
                    restoreCallback.manager.setCouldRestoreAccount(SdkContext.getSettings().isFirstOpenFlag());
                    restoreCallback.callback.onSuccess(restoreCallback.manager.account);
                } else {
                    // A null list and an empty list both end in ERR_NO_ACCOUNTS.
                    Logger3.logDebug("LinkAccount#" + " PGS Accounts Empty!");
                    restoreCallback.manager.setCouldRestoreAccount(false);
                    restoreCallback.callback.onFailed(MpayLoginCallback.ERR_NO_ACCOUNTS, "");
                }
            }

            @Override
            public void onFailed(int code, AlertInfo error) {
                Logger3.logDebug("LinkAccount#" + " PGS can't restore account");
                restoreCallback.manager.setCouldRestoreAccount(false);
                restoreCallback.callback.onFailed(code, error.message);
            }
        }

    }

}
