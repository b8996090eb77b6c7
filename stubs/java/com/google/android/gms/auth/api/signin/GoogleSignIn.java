/*
 * Stand-in for Google Sign-In (Play services, not served on Maven Central): nobody is signed in unless a test signs
 * someone in; the sign-in screen then answers with that account, else it is cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {
    static GoogleSignInAccount signedIn;

    /** A test's own call: who signs in next (null: the screen is cancelled). */
    public static void setSignedIn(GoogleSignInAccount account) {
        signedIn = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }
}
