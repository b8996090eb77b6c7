/*
 * Runs Login with Amazon for the shared flow in LoginApiBase and turns each outcome into one call
 * on the inherited callback. A silent doLogin, and the startLogin path, ask
 * AuthorizationManager.getToken for an existing token. An interactive doLogin instead builds a
 * RequestContext, registers the reused AmazonAuthListener on it and calls authorize, so the result
 * arrives through that listener. Both paths request the scopes from buildScopes and report success
 * as the Amazon user id plus the access token, with an empty bound-id set.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.netease.mpay.oversea.LoginType;
import static com.netease.mpay.oversea.Logger3.logDebug;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.SdkContext;

import java.util.ArrayList;
import java.util.HashSet;

public class AmazonLoginApi extends LoginApiBase {


    /**
     * Recreated by each doLogin for the current activity; it stays null until the first doLogin.
     */
    private RequestContext requestContext;
    /**
     * Created on the first doLogin and reused after that; each later doLogin resets it and
     * registers it on the new request context.
     */
    private AmazonAuthListener listener;


    /**
     * Receives the results of the interactive authorize call. The finished flag lets only the
     * first outcome after a reset reach the callback, so a second SDK callback for the same
     * attempt is dropped; synchronized methods make the check and set of the flag happen together.
     */
    private class AmazonAuthListener extends AuthorizeListener {

        private boolean finished = false;

        /**
         * Must run before each new authorize, otherwise a finished earlier attempt would silence
         * this one.
         */
        public synchronized void reset() {
            finished = false;
        }

        @Override
        public synchronized void onSuccess(AuthorizeResult result) {
            logDebug("amazon service: authorize succeed");
            if (!finished) {
                handleAuthResult(result);
                finished = true;
            }
        }

        @Override
        public synchronized void onCancel(AuthCancellation authCancellation) {
            logDebug("amazon service: authorize cancel");
            if (!finished) {
                callback.onCancel();
                finished = true;
            }
        }

        @Override
        public synchronized void onError(AuthError authError) {
            logDebug("amazon service: authorize error : " + (authError != null ? authError.getMessage() : ""));
            if (!finished) {
                // -2 is reported when the error or its type is missing; otherwise the SDK's error
                // type value is passed through.
                final int code = authError != null && authError.getType() != null ? authError.getType().value() : -2;
                final String msg = authError != null ? authError.getMessage() : null;
                callback.onFailed(code, msg);
                finished = true;
            }
        }
    }

    @Override
    public void onResume() {
        // Null until doLogin has run once. The Amazon SDK relies on this resume signal to deliver
        // a pending authorize result to registered listeners.
        if (requestContext != null) {
            requestContext.onResume();
        }
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.AMAZON;
    }

    @Override
    public void startLogin(Activity activity) {
        // Goes straight to getToken, so this path never uses requestContext or the registered
        // listener.
        AuthorizationManager.getToken(activity, buildScopes(), new Listener<AuthorizeResult, AuthError>() {
            @Override
            public synchronized void onSuccess(AuthorizeResult authorizeResult) {
                // A null result and an empty token both count as failure -3; the user id is
                // optional and may be null.
                if (authorizeResult != null && !TextUtils.isEmpty(authorizeResult.getAccessToken())) {
                    final String token = authorizeResult.getAccessToken();
                    final String uid = authorizeResult.getUser() != null ? authorizeResult.getUser().getUserId() : null;
                    callback.onSuccess(uid, token, new HashSet<String>());
                } else {
                    callback.onFailed(-3, null);
                }
            }

            @Override
            public synchronized void onError(AuthError ex) {
                final int code = ex != null && ex.getType() != null ? ex.getType().value() : -2;
                final String msg = ex != null ? ex.getMessage() : null;
                callback.onFailed(code, msg);
            }
        });
    }


    @Override
    public ArrayList<NameValue> buildParams(String deviceId, String token) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        if (token != null) {
            params.add(new NamedValue("access_token", token));
        }
        return params;
    }

    @Override
    public void doLogin(final Activity activity, final boolean silent) {

        // A new context is bound to the given activity on every call, replacing any earlier one.
        requestContext = RequestContext.create(activity);
        if (listener == null) {
            listener = new AmazonAuthListener();
            listener.reset();
            requestContext.registerListener(listener);
        } else {
            listener.reset();
            requestContext.registerListener(listener);
        }

        requestAuthorization(activity, silent);


    }


    private void requestAuthorization(final Activity activity, final boolean silent) {

        final Scope[] scopes = buildScopes();

        // Silent mode only reads an existing token through an anonymous listener, bypassing
        // AmazonAuthListener and its finished flag.
        if (silent) {
            AuthorizationManager.getToken(activity, scopes, new Listener<AuthorizeResult, AuthError>() {
                @Override
                public synchronized void onSuccess(AuthorizeResult authorizeResult) {
                    if (authorizeResult != null && !TextUtils.isEmpty(authorizeResult.getAccessToken())) {
                        final String token = authorizeResult.getAccessToken();
                        final String uid = authorizeResult.getUser() != null ? authorizeResult.getUser().getUserId() : null;
                        callback.onSuccess(uid, token, new HashSet<String>());
                    } else {
                        callback.onFailed(-3, null);
                    }
                }

                @Override
                public synchronized void onError(AuthError ex) {
                    final int code = ex != null && ex.getType() != null ? ex.getType().value() : -2;
                    final String msg = ex != null ? ex.getMessage() : null;
                    callback.onFailed(code, msg);
                }
            });

        } else {
            logDebug("amazon service: authorize");
            // Relies on the registerListener call in doLogin, because this request carries no
            // listener of its own.
            AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                    .addScopes(scopes)
                    .build());
        }
    }


    /**
     * Maps the policy's notes for AMAZON to scopes. Only 'profile', 'profile:user_id' and
     * 'postal_code' are recognized, and the order is always profile, user id, postal code. For
     * example, notes [postal_code, x] give [postalCode], while notes that are null, empty or hold
     * only unknown entries give [profile].
     */
    private Scope[] buildScopes() {

        ArrayList<Scope> scopes = new ArrayList<>();
        ArrayList<String> defaultScopes = SdkContext.getPolicy().getPlatformNotes(LoginType.AMAZON);
        if (defaultScopes != null && !defaultScopes.isEmpty()) {

            if (defaultScopes.contains("profile")) {
                scopes.add(ProfileScope.profile());
            }
            if (defaultScopes.contains("profile:user_id")) {
                scopes.add(ProfileScope.userId());
            }
            if (defaultScopes.contains("postal_code")) {
                scopes.add(ProfileScope.postalCode());
            }
        }

        if (scopes.size() < 1) {
            return new Scope[]{ProfileScope.profile()};
        } else {
            Scope[] result = new Scope[scopes.size()];
            result = scopes.toArray(result);
            return result;
        }
    }


    @Override
    public boolean handleCancel() {
        this.callback.onCancel();
        return true;
    }

    private void handleAuthResult(AuthorizeResult authorizeResult) {
        // Same outcome mapping as the getToken listeners, except that the failure carries the
        // message 'token is null'.
        if (authorizeResult != null && !TextUtils.isEmpty(authorizeResult.getAccessToken())) {
            final String token = authorizeResult.getAccessToken();
            final String uid = authorizeResult.getUser() != null ? authorizeResult.getUser().getUserId() : null;
            callback.onSuccess(uid, token, new HashSet<String>());
        } else {
            callback.onFailed(-3, "token is null");
        }
    }
}
