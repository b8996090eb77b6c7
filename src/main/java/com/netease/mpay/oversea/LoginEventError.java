package com.netease.mpay.oversea;

/** The end of a login sent through the event hub: the logged-in account, or the error. */
public class LoginEventError extends JsonModel {
    public final AccountInfo3 accountInfo;
    private final AlertInfo error;

    public LoginEventError(AccountInfo3 accountInfo) {
        this.type = 12;
        this.accountInfo = accountInfo;
        this.error = null;
    }

    public LoginEventError(AlertInfo error) {
        this.type = 12;
        this.accountInfo = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public AlertInfo getError() {
        return error;
    }
}
