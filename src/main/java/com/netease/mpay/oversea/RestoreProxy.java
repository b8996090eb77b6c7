/*
 * Process-wide singleton that syncs the quick-login account list with a server and restores it
 * from a server result. init must run first: it stores the activity and account key, builds the
 * ServiceFactory, and seeds loginDataCache from the saved device-restore record and the policy's
 * user info. uploadLoginData compares the current valid quick-login accounts against that cache
 * and uploads them through AuthTask only when they differ. On success it writes the new list to
 * the cache and the device-restore store. recoverLoginData restores the local account named in a
 * result and saves the result's sessions that pass the platform filters.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RestoreProxy {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile RestoreProxy instance = null;

    private Activity activity;
    private ServiceFactory proxy;
    private final ExLoginData loginDataCache = new ExLoginData();
    private String accountKey;

    private RestoreProxy() {
    }

    /**
     * Double-checked: the lock is taken only while instance is still null.
     */
    public static RestoreProxy getInstance() {
        if (instance == null) {
            synchronized (RestoreProxy.class) {
                if (instance == null) {
                    instance = new RestoreProxy();
                }
            }
        }
        return instance;
    }

    public void uploadLoginData() {
        Logger3.logDebug("RestoreProxy: Enter uploadLoginData");
        // Skipped entirely unless the policy requires auth.
        if (!SdkContext.getPolicy().isAuthRequired()) {
            Logger3.logDebug("RestoreProxy: uploadLoginData, not enabled, ignore");
            return;
        }
        SerializedBundle encKey = proxy.getDeviceService().getDevice();
        // A device record with a payload is required before anything is uploaded.
        if (encKey == null || !encKey.hasPayload()) {
            Logger3.logDebug("RestoreProxy: uploadLoginData, encKey invalid, ignore");
            return;
        }
        // Options from the policy's user info are applied before limitTypes filters the accounts.
        loginDataCache.setOptions(SdkContext.getPolicy().getUserInfo());
        QuickLoginAccountStore store = proxy.getQuickLoginService();
        List loginData = loginDataCache.limitTypes(store.getValidAccounts());
        // An unchanged list produces no request.
        if (!loginDataCache.hasChanged(loginData)) {
            Logger3.logDebug("RestoreProxy: uploadLoginData, not changed, ignore");
            return;
        }
        new AuthTask(activity, accountKey, ExLoginData.of(loginData), new ResultCallback2<Void>() {
            @Override
            public void onSuccess(Void v) {
                Logger3.logDebug("RestoreProxy: Upload onSuccess");
                // The cache and the stored record are updated only after a successful upload, so a
                // failed upload leaves both as they were.
                loginDataCache.setInfos(loginData);
                DeviceRestoreStore store = DeviceRestoreStore.getInstance(activity, accountKey);
                AccountBundle restore = store.getDeviceRestore();
                restore.items = loginDataCache.infos;
                DeviceRestoreStore.getInstance(activity, accountKey).saveDeviceRestore(restore);
            }

            @Override
            public void onFailed(int errorCode, AlertInfo errorInfo) {
                Logger3.logDebug("RestoreProxy: Upload onFailure: " + errorCode + " " + (errorInfo == null ? null : errorInfo.message));
            }
        }).execute();
    }

    public void init(Activity activity, String accountKey) {
        this.activity = activity;
        this.accountKey = accountKey;
        proxy = new ServiceFactory(activity, accountKey);
        DeviceRestoreStore store = DeviceRestoreStore.getInstance(activity, this.accountKey);
        AccountBundle deviceRestore = store.getDeviceRestore();
        loginDataCache.bindFrom(deviceRestore, SdkContext.getPolicy().getUserInfo());
    }

    /**
     * Needs init first, since proxy is set there. A null result does nothing. info.message is used
     * as the key and info.code passed along when restoring the local account, and this step runs
     * even if the result carries no payload.
     */
    public void recoverLoginData(ResultInfo info) {
        Logger3.logDebug("RestoreProxy: recoverLoginData");
        if (info == null) {
            return;
        }
        String key = info.message;
        proxy.getLoginService().restoreLocalAccount(key, info.code);
        ExLoginData payload = info.payload;
        if (payload == null) {
            return;
        }
        // An empty info list skips saveRecords, leaving stored records as they were.
        if (!payload.infos.isEmpty()) {
            ArrayList<UserSession> accounts = ExLoginDataUtil.toExLoginDatas(payload.infos);
            Iterator<UserSession> iterator = accounts.iterator();
            while (iterator.hasNext()) {
                UserSession v = iterator.next();
                // Drops null sessions and those whose platform the policy doesn't offer.
                if (v == null || !SdkContext.getPolicy().hasPlatform(LoginType.fromCode(v.loginType))) {
                    Logger3.logDebug("RestoreProxy: recoverLoginData remove: " + v);
                    //invalid, remove
                    iterator.remove();
                } else if (v.loginType == LoginType.GUEST.getCode() && TextUtils.isEmpty(v.account)) {
                    //empty guest account, remove
                    Logger3.logDebug("RestoreProxy: recoverLoginData remove empty guest: " + v);
                    iterator.remove();
                }
            }
            proxy.getLoginService().saveRecords(accounts);
        }
    }
}
