/*
 * Tracks whether the Wi-Fi hotspot is on by listening for the hotspot state broadcast, registered
 * at most once on the application context; isEnabled reports false until the first broadcast
 * arrives.
 */
package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * Follows the state of the device's Wi-Fi hotspot
 */
public class HotspotInfo {
    private static final String TAG = "HotspotInfo";
    private static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private static final HotspotInfo sInstance = new HotspotInfo();

    /**
     * volatile because the receiver writes it on the main thread while isEnabled may be read from
     * any thread.
     */
    private volatile boolean mEnabled = false;
    private boolean mRegistered = false;

    public static HotspotInfo getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public synchronized void registerReceiver(Context context) {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the enabled state counts as on; any other state, or a missing extra read as
                // 0, counts as off.
                mEnabled = intent.getIntExtra("wifi_state", 0) == WIFI_AP_STATE_ENABLED;
                UniSdkUtils.i(TAG, "hotspot " + (mEnabled ? "on" : "off"));
            }
        }, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
    }
}
