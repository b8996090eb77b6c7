package com.netease.mpay.oversea;

public class ApiException2 extends Exception {
    private ErrorInfo error;
    public int errorCode;

    public ApiException2(ErrorInfo error) {
        this.error = error;
        this.errorCode = 10001;
    }

    public ErrorInfo getError() {
        return error;
    }

    public static final class DialogException extends ApiException2 {

        public DialogException(ErrorInfo error) {
            super(error);
            this.errorCode = 10002;
            error.alerter = AlerterType.DIALOG;
        }
    }
}
