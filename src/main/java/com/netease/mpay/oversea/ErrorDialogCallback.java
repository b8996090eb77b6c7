/*
 * When the config-failure dialog is dismissed, reports 1001 to the caller for error code 10004 and
 * 1002 for any other code, together with the alert message.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.oversea.widget.DialogHelper;

class ErrorDialogCallback implements DialogHelper.DialogCallback {
    final ConfigLoadCallback authCallback;
    final int errorCode;
    final AlertInfo errorInfo;

    ErrorDialogCallback(ConfigLoadCallback authCallback, int errorCode, AlertInfo errorInfo) {
        this.authCallback = authCallback;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    @Override
    public void onDismiss() {
        authCallback.callback.onFailure(10004 == errorCode ? 1001 : 1002, errorInfo.message);
    }
}
