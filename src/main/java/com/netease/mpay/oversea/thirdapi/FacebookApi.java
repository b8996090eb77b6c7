/*
 * Connects the Facebook SDK to the provider's callback. In silent mode with a saved token, login
 * answers at once; otherwise it registers a callback and starts Facebook's login, whose result
 * arrives only when the host activity forwards onActivityResult here. checkApiAuth and syncApiAuth
 * compare Facebook's signed-in user against the account's bound ids, and buildParams puts the
 * access token into the server's login request.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SyncApiAuthCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Facebook login through the Facebook SDK: the signed-in user's id and access token are the credential. */
public class FacebookApi extends LoginApiBase {
    /**
     * One callback manager per instance; it delivers the registered callback only when the
     * activity result is passed through it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public LoginType getPlatform() {
        return LoginType.FACEBOOK;
    }

    private List<String> getPermissions() {
        // The read permissions come from the policy's notes for Facebook; when none are
        // configured, only public_profile is requested.
        ArrayList<String> permissions = SdkContext.getPolicy().getPlatformNotes(LoginType.FACEBOOK);
        return permissions == null || permissions.isEmpty() ? Collections.singletonList("public_profile") : permissions;
    }

    @Override
    public void login(Activity activity, boolean silent) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A silent login with a saved token skips Facebook's screen; without a token, even a
        // silent login shows it.
        if (silent && token != null) {
            callback.onSuccess(token.getUserId(), token.getToken(), new HashSet<String>(token.getPermissions()));
            return;
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                callback.onSuccess(token.getUserId(), token.getToken(), new HashSet<String>(token.getPermissions()));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // Every Facebook error reaches the callback as code -2 with the exception's
                // message.
                callback.onFailed(-2, error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, getPermissions());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** The saved authorization holds while Facebook's signed-in user is one of the account's bound ids. */
    @Override
    public void checkApiAuth(Activity activity, String boundIds, CheckApiAuthCallback authCallback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // This is a substring test on the bound-id text, so an empty list or no signed-in user is
        // invalid. A valid check answers 300, an invalid one 301.
        boolean valid = token != null && !TextUtils.isEmpty(boundIds) && boundIds.contains(token.getUserId());
        authCallback.isAuthValid(valid ? 300 : 301, valid);
    }

    @Override
    public void syncApiAuth(Activity activity, String boundIds, SyncApiAuthCallback syncCallback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Same rule as checkApiAuth. On success the current token and its granted permissions are
        // handed over; otherwise the failure code is 301.
        if (token != null && !TextUtils.isEmpty(boundIds) && boundIds.contains(token.getUserId())) {
            syncCallback.onSuccess(token.getUserId(), token.getToken(), new HashSet<String>(token.getPermissions()));
        } else {
            syncCallback.onFailure(301);
        }
    }

    /** Switching accounts: Facebook's user is signed out first. */
    @Override
    public void runIfNotNull(Activity activity, Runnable task) {
        // Logging out clears Facebook's current access token, so the next silent login cannot
        // reuse it and Facebook's screen is shown.
        LoginManager.getInstance().logOut();
        super.runIfNotNull(activity, task);
    }

    @Override
    public ArrayList<NameValue> buildParams(String uid, String token) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        // The uid is not sent, and a null token gives an empty list.
        if (token != null) {
            params.add(new NamedValue("access_token", token));
        }
        return params;
    }
}
