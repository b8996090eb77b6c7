package com.netease.mpay.oversea;

/** The end of binding the current user to another login. */
public interface MpayBindCallback {
    void onBindSuccess(User user);
    void onFailure(int code, String message);
    void onUserLogout();
}
