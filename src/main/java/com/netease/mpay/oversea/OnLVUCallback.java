package com.netease.mpay.oversea;

/** The end of the age registration page. */
public interface OnLVUCallback {
    void onSuccess(String userTag, String region);
    void onFailed(int code, String message);
}
