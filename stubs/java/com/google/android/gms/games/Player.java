/* Stand-in for Play Games' Player (not served on Maven Central). */
package com.google.android.gms.games;

public class Player {
    private final String playerId, displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
