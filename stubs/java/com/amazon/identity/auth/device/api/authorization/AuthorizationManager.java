/*
 * Stand-in for Login with Amazon's AuthorizationManager (not served): nobody is signed in unless a test sets the
 * result; authorizing then answers the request's listener with it, else the user cancels.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AuthorizationManager {
    static AuthorizeResult signedIn;

    /** A test's own call: the account signed in (null: nobody). */
    public static void setSignedIn(AuthorizeResult result) {
        signedIn = result;
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onSuccess(signedIn != null ? signedIn : new AuthorizeResult(null, null));
    }

    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.context.getListener();
        if (listener == null) {
            return;
        }
        if (signedIn != null) {
            listener.onSuccess(signedIn);
        } else {
            listener.onCancel(new AuthCancellation());
        }
    }
}
