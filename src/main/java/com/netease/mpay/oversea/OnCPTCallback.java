package com.netease.mpay.oversea;

/** The end of the child-protection page. */
public interface OnCPTCallback {
    void onSuccess(String birthday, String isoCode, String ageTag);
    void onSuccess(int status);
    void onFailed(int code, String message);
}
