/*
 * Singleton that reads saved account history from in-app storage, falling back to the sdcard
 * store, and turns each entry into a uid/token pair, keeping only pairs that pass isValid. init
 * must run before any other method, because it sets the context and both stores that every other
 * method uses. hasAccounts and clear work only on each store's transferred marker.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class AccountHistoryStore {

    private InAppAccountStore appStorage;
    private SdcardStorage sdcardStorage;
    private Context context;

    private AccountHistoryStore() {
    }

    /**
     * Lazy holder: the instance is created the first time getInstance touches Holder, and class
     * initialisation makes that creation happen once.
     */
    private static class Holder {
        private static final AccountHistoryStore instance = new AccountHistoryStore();
    }

    public static AccountHistoryStore getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        // Keeps the application context when one is available and falls back to the given context
        // only when getApplicationContext returns null.
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        this.appStorage = new InAppAccountStore();
        this.sdcardStorage = new SdcardStorage();
    }

    public boolean hasAccounts() {
        // True as soon as either store reports its transferred marker; the in-app store is asked
        // first.
        return appStorage.hasTransferred(context) || sdcardStorage.hasTransferred(context);
    }

    public void clear() {
        appStorage.setTransferred(context);
        sdcardStorage.setTransferred(context);
    }

    public List<CredentialPair> getHistoryAccounts() {
        Logger3.logDebug("Nimbus_Storage Enter getHistoryAccounts...");

        List<UserHistoryUtils.UserInfo> mAccountInfoInApp = appStorage.getHistoryAccounts(context);
        Logger3.logDebug("Nimbus_Storage mAccountInfoInApp = " + mAccountInfoInApp);

        // The sdcard copy is read only when the in-app list is empty, so a non-empty in-app list
        // wins even if the sdcard holds other entries; the in-app call must not return null.
        if (mAccountInfoInApp.isEmpty()) {
            mAccountInfoInApp = sdcardStorage.getHistoryAccounts(context);
            Logger3.logDebug("Nimbus_Storage mAccountInfoInSdcard = " + mAccountInfoInApp);
        }

        final List<CredentialPair> result = new ArrayList<>();
        for (UserHistoryUtils.UserInfo item : mAccountInfoInApp) {
            CredentialPair credential = new CredentialPair(item.uid, item.token);
            if (credential.isValid()) {
                result.add(credential);
            }
        }
        return result;
    }
}
