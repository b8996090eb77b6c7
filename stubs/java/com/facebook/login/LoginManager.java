/*
 * Stand-in for the Facebook SDK's login (Facebook sign-in can't be had): the user cancels, unless a test set the
 * token the next login gives (setNextLogin).
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static AccessToken sNextLogin = null;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** A test's call: the next login signs in with this token */
    public static void setNextLogin(AccessToken token) {
        sNextLogin = token;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        login();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        login();
    }

    private void login() {
        AccessToken token = sNextLogin;
        sNextLogin = null;
        if (token == null) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, token.getPermissions(), Collections.emptySet()));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
