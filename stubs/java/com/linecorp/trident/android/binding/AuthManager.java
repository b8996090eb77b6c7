/* Stand-in for the LINE Game SDK's AuthManager (not served): nobody is authorized unless a test signs someone in. */
package com.linecorp.trident.android.binding;

import java.util.ArrayList;
import java.util.Collection;

public class AuthManager {
    private static final AuthManager INSTANCE = new AuthManager();
    private String userKey, accessToken;
    private final ArrayList<String> permissions = new ArrayList<String>();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /** A test's own call: the authorized user (null key: nobody). */
    public void setAuthorized(String userKey, String accessToken) {
        this.userKey = userKey;
        this.accessToken = accessToken;
    }

    public boolean isAuthorized() {
        return userKey != null;
    }

    public boolean isAuthorizing() {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserKey() {
        return userKey;
    }

    public Collection<String> getPermissions() {
        return permissions;
    }

    public void verifyToken(CallBackListener2<Boolean, Error> listener) {
        listener.onCallback(isAuthorized(), isAuthorized() ? null : new Error("not authorized"));
    }

    public void refresh(CallBackListener2<Boolean, Error> listener) {
        verifyToken(listener);
    }

    public void signOut() {
        userKey = null;
        accessToken = null;
    }

    public void signOut(CallBackListener2<Boolean, Error> listener) {
        signOut();
        listener.onCallback(true, null);
    }
}
