/* Stand-in for Google Sign-In's GoogleSignInAccount (Play services, not served on Maven Central): the signed-in user. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, displayName, idToken, serverAuthCode;

    public GoogleSignInAccount(String id, String displayName, String idToken, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
