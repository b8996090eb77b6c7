package com.netease.mpay.oversea;

import java.util.Set;

/**
 * Receives login events: start, cancel, failure with code and description, or success with user
 * id, token and scopes.
 */
public interface LoginCallback {
    void onStart();

    void onCancel();

    void onFailed(int errorCode, String description);

    void onSuccess(String userId, String token, Set<String> scopes);
}
