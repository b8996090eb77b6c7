/*
 * Keeps the Custom Tabs client delivered by the service connection callbacks in static fields. It
 * builds at most one session from that client on demand and uses the session to hint a URL for
 * preloading. takeSession hands the session to a caller and clears the field, so the next warm-up
 * creates a fresh session. Until the service connects, or after it disconnects, warm-up does
 * nothing.
 */
package com.netease.mpay.oversea;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

public class CustomTabsWarmer extends CustomTabsServiceConnection {
    private static CustomTabsSession customTabsSession;
    private static CustomTabsClient customTabsClient;

    public static void warmUpUrl(final Uri uri) {
        if (customTabsSession == null) {
            ensureSession();
        }
        CustomTabsSession session = customTabsSession;
        if (session != null) {
            // Hints the single URL, with no extras and no list of other likely URLs.
            session.mayLaunchUrl(uri, null, null);
        }
    }

    static private void ensureSession() {
        // A session is created only when none is held and a client is connected. Otherwise the
        // field stays null.
        if (customTabsSession == null && customTabsClient != null) {
            customTabsSession = customTabsClient.newSession(new CustomTabsCallback() {
                @Override
                public void onNavigationEvent(int navigationEvent, Bundle extras) {
                    super.onNavigationEvent(navigationEvent, extras);
                }
            });
        }
    }

    /**
     * Returns null if no session exists. After this call the caller owns the session, and this
     * class forgets it.
     */
    public static CustomTabsSession takeSession() {
        final CustomTabsSession temp = customTabsSession;
        customTabsSession = null;
        return temp;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        customTabsClient = client;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        customTabsClient = null;
    }
}
