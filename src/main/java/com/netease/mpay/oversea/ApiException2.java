/*
 * Checked exception carrying an AlertInfo for the user. The base errorCode is 10001;
 * DialogException sets 10002 and marks that same AlertInfo to alert by dialog.
 */
package com.netease.mpay.oversea;

public class ApiException2 extends Exception {
    private AlertInfo error;
    public int errorCode;

    public ApiException2(AlertInfo error) {
        this.error = error;
        this.errorCode = 10001;
    }

    public AlertInfo getError() {
        return error;
    }

    public static final class DialogException extends ApiException2 {

        public DialogException(AlertInfo error) {
            super(error);
            this.errorCode = 10002;
            error.alerter = AlerterType.DIALOG;
        }
    }
}
