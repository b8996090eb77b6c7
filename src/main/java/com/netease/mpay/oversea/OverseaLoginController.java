/*
 * Drives start-up login. startAuthFlow checks its inputs, then either runs the caller's Runnable
 * at once when policy data is ready, or first loads configuration through ConfigLoadTask and
 * ConfigLoadCallback. checkAccountAndLogin runs a device login, then a first-open data restore,
 * then an optional linked-account query, and then the completion Runnable, followed by
 * syncRemoteState. A failed device login reaches the caller's FailureCallback once its alert
 * dialog is dismissed, with 10004 mapped to 1001 and every other code to 1002.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.widget.DialogHelper;

public class OverseaLoginController {
    /**
     * A null failureCallback throws, since there is then nowhere to report errors. A null or
     * finishing activity is reported with code -1.
     */
    public void startAuthFlow(Activity activity, SdkContext.FailureCallback failureCallback, Runnable availableCallback) throws Exception {
        if (failureCallback == null) {
            throw new Exception("AppCallback is null");
        }
        if (activity == null || activity.isFinishing()) {
            failureCallback.onFailure(-1, "Activity is null or Activity is finishing");
            return;
        }
        runWhenReady(activity, failureCallback, availableCallback);
    }

    private void runWhenReady(final Activity activity, SdkContext.FailureCallback failureCallback, final Runnable availableCallback) {
        // When data is not ready, the configuration load leads to checkAccountAndLogin, which ends
        // by running availableCallback. When data is ready, the transfer starts and the callback
        // runs directly; a null callback is reported as -1.
        if (!SdkContext.getPolicy().isDataReady()) {
            loadAccountInfo(activity, availableCallback, failureCallback);
        } else {
            BoltrendManager.getInstance().startTransfer();
            if (availableCallback != null) {
                availableCallback.run();
            } else {
                failureCallback.onFailure(-1, "Doing Nothing!!!");
            }
        }
    }

    void checkAccountAndLogin(final Activity activity, final Runnable onComplete, final SdkContext.FailureCallback callback) {
        final String gameId = SdkContext.getInstance().getGameId();
        String gameCategory = SdkContext.getInstance().getGameId();
        // Paths are initialised for this game before the device login task starts.
        PathUtils.init(activity, gameCategory);
        DeviceLoginTask deviceLoginTask = new DeviceLoginTask(activity, gameId, new ResultCallback2<NamedData>() {
            @Override
            public void onSuccess(NamedData data) {
                // On a successful device login, the one-time data restore finishes before the
                // linked-account check begins.
                restoreDataIfNeeded(activity, gameId, new Runnable() {
                    @Override
                    public void run() {
                        checkLinkAccount();
                    }
                });
            }

            private void checkLinkAccount() {
                // When an account can be restored, the query's onStart, onSuccess and onFailed
                // each run onComplete; otherwise onComplete runs directly. syncRemoteState is
                // called in both branches after this step.
                if (LinkAccountManager.getInstance().isCouldRestoreAccount()) {
                    LinkAccountManager.getInstance().queryAccount(activity, new ResultCallback3<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo account) {
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        }

                        @Override
                        public void onStart() {
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        }
                    });
                } else {
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
                syncRemoteState(activity);
            }

            @Override
            public void onFailed(final int code, final AlertInfo alertInfo) {
                // The failure is reported only from the dialog's dismiss callback, after the user
                // has seen the alert.
                DialogHelper.DialogBuilder.fromAlertInfo(activity, alertInfo, new DialogHelper.DialogCallback() {
                            @Override
                            public void onDismiss() {
                                callback.onFailure(10004 == code ? 1001 : 1002,
                                        alertInfo.message);
                            }
                        }).show();
            }
        });
        deviceLoginTask.execute();
    }

    /**
     * Passing this controller to ConfigLoadCallback lets a successful load call back into
     * checkAccountAndLogin.
     */
    private void loadAccountInfo(Activity activity, Runnable onComplete, SdkContext.FailureCallback callback) {
        ConfigLoadTask configTask = new ConfigLoadTask(activity, SdkContext.getInstance().getGameId(),
                true, new ConfigLoadCallback(this, activity, onComplete, callback));
        configTask.execute();
    }

    public void syncRemoteState(Context context) {
        ServiceFactory services = new ServiceFactory(context, SdkContext.getInstance().getGameId());
        SessionRecord info = services.getHostService().getCurrentAccount();
        // A sync thread starts only when policy data is ready and one of three things holds: there
        // is no stored account, its userId differs from the policy listener's, or the current time
        // is past the record's timestamp.
        if (SdkContext.getPolicy().isDataReady()
                && (info == null
                || !info.userId.equals(SdkContext.getPolicy().getListener().userId)
                || System.currentTimeMillis() > info.timestamp)) {
            new SessionSyncThread(context, SdkContext.getInstance().getGameId(), SdkContext.getPolicy().getListener()).start();
        }
    }

    private void restoreDataIfNeeded(final Activity activity, String appKey, final Runnable onComplete) {
        ServiceFactory service = new ServiceFactory(activity, appKey);
        SdkConfigStore store = service.getSdkConfigService();
        SessionFlags config = store.getConfig();
        // Device data recovery is only attempted on the first open.
        if (config.forceBind) {
            Logger3.logDebug("DataRestore: not first open, ignore.");
            onComplete.run();
            return;
        }

        // The flag is saved before the restore request runs, so a restore that fails or never
        // completes is not attempted again on later launches.
        config.forceBind = true;
        store.saveConfig(config);
        if (!SdkContext.getPolicy().isAuthRequired()) {
            Logger3.logDebug("DataRestore: need_device_recovery false, ignore.");
            onComplete.run();
            return;
        }

        // Success and failure both continue with onComplete; the restore result is only logged, so
        // login never stops here.
        CachedRequestTask restoreTask = new CachedRequestTask(activity, appKey, new ResultCallback2<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo result) {
                Logger3.logDebug("DataRestorerestore onSuccess: " + result);
                onComplete.run();
            }

            @Override
            public void onFailed(int code, AlertInfo alertInfo) {
                Logger3.logDebug("DataRestorerestore onFailure: " + code + ' ' + (alertInfo == null ? null : alertInfo.message));
                onComplete.run();
            }
        });
        restoreTask.execute();
    }
}
