package com.netease.mpay.oversea;

import java.util.Set;

/** The answer to a request for a channel's credentials: the user, the channel's token and its granted scopes, or a code. */
public interface SyncApiAuthCallback {
    void onSuccess(String uid, String token, Set<String> permissions);

    void onFailure(int code);
}
