/*
 * Receives the outcome of the configuration load started by
 * OverseaLoginController.loadAccountInfo. On success it applies the configuration to SdkContext
 * and continues to checkAccountAndLogin, either directly or after PermissionPage through
 * ConfirmCallback. On failure it shows an alert, and ErrorDialogCallback reports to the caller
 * when that alert is dismissed. The package-private fields are read by those two helper classes.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.PermissionPage;
import com.netease.mpay.oversea.widget.DialogHelper;

class ConfigLoadCallback implements ResultCallback2<LoginSessionState> {
    final OverseaLoginController controller;
    final Activity activity;
    final Runnable runnable;
    final SdkContext.FailureCallback callback;

    ConfigLoadCallback(OverseaLoginController controller, Activity activity, Runnable runnable, SdkContext.FailureCallback callback) {
        this.controller = controller;
        this.activity = activity;
        this.runnable = runnable;
        this.callback = callback;
    }

    @Override
    public void onSuccess(LoginSessionState config) {
        BoltrendManager.getInstance().startTransfer();
        SdkContext.getInstance().setDebugMode(config.enabled);
        SdkContext.getPolicy().setLoginData(config);
        LineGameInitializer.getInstance().startGrowthy(activity.getApplicationContext());
        // If storage permission is already held, the permission request is switched off and login
        // continues now; otherwise PermissionPage is shown first.
        if (SdkContext.getPolicy().hasStoragePermission(activity)) {
            SdkContext.getSettings().enableRequestPermission = false;
            controller.checkAccountAndLogin(activity, runnable, callback);
        } else {
            PermissionPage.launch(activity, new ConfirmCallback(this));
        }
    }

    @Override
    public void onFailed(final int code, AlertInfo alertInfo) {
        // SdkContext is reset only while the network is connected; an offline failure leaves its
        // state as it is.
        if (CommonUtils.NetworkUtil.isNetworkConnected(activity)) {
            SdkContext.getInstance().reset(activity);
        }
        DialogHelper.DialogBuilder.fromAlertInfo(activity, alertInfo, new ErrorDialogCallback(this, code, alertInfo)).show();
    }
}
