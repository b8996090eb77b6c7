/* Stand-in for the Facebook SDK's access token tracker. */
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> sTrackers = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        sTrackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        sTrackers.remove(this);
    }

    /**
     * Trackers hear at once here, not through the SDK's local broadcast.
     */
    static void changed(AccessToken old, AccessToken current) {
        for (AccessTokenTracker tracker : sTrackers) {
            tracker.onCurrentAccessTokenChanged(old, current);
        }
    }
}
