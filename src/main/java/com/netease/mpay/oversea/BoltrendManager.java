/*
 * Moves locally stored account history into the SDK's login records through a single process-wide
 * instance. init must run first, because it sets the activity and initialises the history store.
 * startTransfer then checks a chain of conditions and, if all pass, sends the stored credentials
 * to the server and records the accounts it returns.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.List;

public class BoltrendManager {
    private Activity activity;

    /**
     * Each guard returns early with a debug log, so an ItemListTask starts only when binding is
     * required, the app id is positive, hasAccounts is false and the history list is non-empty.
     */
    private void transferAccounts() {
        Logger3.logDebug("Boltrend_Manager Enter transferBoltrend...");
        if (!SdkContext.getPolicy().isBindRequired()) {
            Logger3.logDebug("Boltrend_Manager BCSession DISABLED, ignored.");
            return;
        }
        if (UserHistoryUtils.getAppId(activity) <= 0) {
            Logger3.logDebug("Boltrend_Manager Not from boltrend, ignored.");
            return;
        }
        if (AccountHistoryStore.getInstance().hasAccounts()) {
            Logger3.logDebug("Boltrend_Manager Boltrend already transferred.");
            return;
        }
        List<CredentialPair> credentialPairs = AccountHistoryStore.getInstance().getHistoryAccounts();
        if (credentialPairs.isEmpty()) {
            Logger3.logDebug("Boltrend_Manager Boltrend accounts empty.");
            return;
        }
        String gameId = SdkContext.getInstance().getGameId();
        new ItemListTask(activity, gameId, credentialPairs, new ResultCallback2<LoginResult2>() {
            @Override
            public void onSuccess(LoginResult2 result) {
                Logger3.logDebug("Boltrend_Manager transfer onSuccess: " + result);
                // After the store is cleared, the returned users are added to a login service
                // built for the same game id that was used for the request.
                AccountHistoryStore.getInstance().clear();
                List<LoginUser> users = result.getAccountInfos();
                ServiceFactory factory = new ServiceFactory(activity, gameId);
                LoginManager2 service = factory.getLoginService();
                service.addRecords(users);
            }

            @Override
            public void onFailed(int code, AlertInfo errorInfo) {
                Logger3.logDebug("Boltrend_Manager transfer onFailure: " + code + " " + errorInfo.message);
            }
        }).start();
    }

    public void startTransfer() {
        transferAccounts();
    }

    private BoltrendManager() {
        super();
    }

    /**
     * The holder class defers creating the instance until getInstance is first called.
     */
    private static class SingletonHolder {
        private final static BoltrendManager instance = new BoltrendManager();
    }

    public static BoltrendManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Activity activity) {
        Logger3.logDebug("Boltrend_Manager Enter init...");
        this.activity = activity;
        AccountHistoryStore.getInstance().init(activity.getApplicationContext());
    }
}
