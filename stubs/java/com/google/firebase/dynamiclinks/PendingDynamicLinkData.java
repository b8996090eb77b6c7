/* Stand-in for Firebase Dynamic Links' link data (not served on Maven Central). */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;

public class PendingDynamicLinkData {
    private final Uri link;
    private final long clickTimestamp;

    PendingDynamicLinkData(Uri link, long clickTimestamp) {
        this.link = link;
        this.clickTimestamp = clickTimestamp;
    }

    public Uri getLink() { return link; }
    public long getClickTimestamp() { return clickTimestamp; }
    public Bundle getExtensions() { return new Bundle(); }
    public int getMinimumAppVersion() { return 0; }
    public Uri getRedirectUrl() { return null; }
    public Bundle getUtmParameters() { return new Bundle(); }
}
