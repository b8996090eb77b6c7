package com.netease.mpay.oversea;

/** A token fetched, or why not. */
public interface TokenCallback {
    void onSuccess(String token);
    void onFailure(String errorMessage);
}
