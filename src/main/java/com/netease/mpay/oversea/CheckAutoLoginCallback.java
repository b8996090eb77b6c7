package com.netease.mpay.oversea;

/** Whether the game may log in without asking. */
public interface CheckAutoLoginCallback {
    void shouldAutoLogin(boolean autoLogin);
}
