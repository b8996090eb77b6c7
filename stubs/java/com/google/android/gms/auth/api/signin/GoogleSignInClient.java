/* Stand-in for Google Sign-In's client (Play services, not served on Maven Central); see GoogleSignIn. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        // Failure carries an IllegalStateException, where Play services fails with an
        // ApiException.
        return GoogleSignIn.signedIn != null ? Task.forResult(GoogleSignIn.signedIn)
                : Task.<GoogleSignInAccount>forException(new IllegalStateException("not signed in"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Task.forResult(null);
    }
}
