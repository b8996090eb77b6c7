package com.netease.mpay.oversea;

/** The end of unbinding a login from the current user. */
public interface UnBindCallback {
    void onSuccess(User user);
    void onFailure(int code, String message);
    void onLogout();
}
