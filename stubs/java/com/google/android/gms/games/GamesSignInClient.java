/* Stand-in for Play Games v2's sign-in client (not served on Maven Central); see PlayGames. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(PlayGames.player != null));
    }

    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return PlayGames.player != null ? Task.forResult(PlayGames.serverAuthCode)
                : Task.<String>forException(new IllegalStateException("signed out"));
    }
}
