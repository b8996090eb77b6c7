/*
 * Stand-in for Play Games v2 (not served on Maven Central): no player is signed in unless a test signs one in, with
 * the server auth code the game's server would receive.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class PlayGames {
    static Player player;
    static String serverAuthCode;

    /** A test's own call: the signed-in player (null: nobody) and the code its server would get. */
    public static void setSignedIn(Player signedIn, String authCode) {
        player = signedIn;
        serverAuthCode = authCode;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static class PlayersClient {
        public Task<Player> getCurrentPlayer() {
            return player != null ? Task.forResult(player) : Task.<Player>forException(new IllegalStateException("signed out"));
        }
    }
}
