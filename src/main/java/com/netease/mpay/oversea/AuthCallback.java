/*
 * Callback for an authorization attempt: success delivers a result string, a display name and a
 * set of channel names, and failure delivers a LoginResult2.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.oversea.thirdapi.LoginResult2;

import java.util.Set;

public interface AuthCallback {
    void onSuccess(String result, String displayName, Set<String> unboundChannels);
    void onFailure(LoginResult2 error);
}
