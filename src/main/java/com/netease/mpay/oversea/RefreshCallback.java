package com.netease.mpay.oversea;

/** The end of refreshing the current user. */
public interface RefreshCallback {
    void onSuccess(User user);
    void onFailure();
    void onLogout();
}
