/*
 * Resumes login after PermissionPage returns, whatever the success value. It switches off the
 * permission request and calls checkAccountAndLogin with the ConfigLoadCallback's stored values.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.PermissionPage;

class ConfirmCallback implements PermissionPage.PermissionCallback {
    final ConfigLoadCallback authCallback;

    ConfirmCallback(ConfigLoadCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onResult(boolean success) {
        SdkContext.getSettings().enableRequestPermission = false;
        authCallback.controller.checkAccountAndLogin(authCallback.activity, authCallback.runnable, authCallback.callback);
    }
}
