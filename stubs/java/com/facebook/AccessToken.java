/*
 * Stand-in for the Facebook SDK's access token: the signed-in user, none unless a test sets one
 * (setCurrentAccessToken); trackers are told of each change.
 */
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrent = null;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        sCurrent = token;
        AccessTokenTracker.changed(old, token);
    }

    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public Set<String> getPermissions() { return permissions; }
    public Set<String> getDeclinedPermissions() { return Collections.emptySet(); }
}
