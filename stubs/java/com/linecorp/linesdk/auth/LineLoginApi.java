/* Stand-in for the LINE SDK's login (not served): the login screen is cancelled unless a test signs someone in. */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public class LineLoginApi {
    static LineLoginResult signedIn;

    /** A test's own call: who signs in next, with the token (null: the user cancels). */
    public static void setSignedIn(String userId, String token) {
        signedIn = token == null ? null : new LineLoginResult(userId, token);
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        return signedIn != null ? signedIn : new LineLoginResult(null, null);
    }

    public static LineLoginResult current() {
        return signedIn;
    }
}
