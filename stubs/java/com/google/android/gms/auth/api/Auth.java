/* Stand-in for Play services' Auth (not served on Maven Central): reads the sign-in screen's answer; see GoogleSignIn. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        /** 12501 is the code for a cancelled sign-in. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.getLastSignedInAccount(null) != null
                    ? new GoogleSignInResult(GoogleSignIn.getLastSignedInAccount(null), new Status(0))
                    : new GoogleSignInResult(null, new Status(12501));
        }
    }
}
