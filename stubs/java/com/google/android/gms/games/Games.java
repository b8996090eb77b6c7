/* Stand-in for Play Games v1's Games (not served on Maven Central): opening its client for an account does nothing. */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static void getGamesClient(Activity activity, GoogleSignInAccount account) {
    }
}
