package com.netease.mpay.oversea;

/** Whether a channel's saved authorization still holds: 300 valid, 301-304 why not. */
public interface CheckApiAuthCallback {
    void isAuthValid(int status, boolean isValid);
}
