/*
 * Reports the device's current network state from the Android ConnectivityManager through one
 * lazily created shared instance. init must be called with a Context first; until then
 * getNetworkInfo returns null, so every check reports no network. Each check reads the active
 * network once and tests its connected flag and type.
 */
package com.netease.androidcrashhandler.wifi4g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.androidcrashhandler.util.LogUtils;

public class WifiCore {

    private final static String TAG = "WifiCore";
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static WifiCore sWifiCore = null;

    /**
     * Set by init; while null, getNetworkInfo returns null.
     */
    private Context mContext = null;

    private WifiCore() {
    }

    public static WifiCore getInstance() {
        if (sWifiCore == null) {
            sWifiCore = new WifiCore();
        }
        return sWifiCore;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Returns null when no context is set, the service is unavailable, there is no active network,
     * or the lookup throws, in which case the exception is logged.
     */
    public NetworkInfo getNetworkInfo() {

        NetworkInfo info = null;

        if (mContext == null) {
            return null;
        }

        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {
                info = connectivity.getActiveNetworkInfo();
            }

        } catch (Exception e) {
            LogUtils.w(TAG, "NetworkStatus [getNetworkInfo]= " + e);
        }

        return info;
    }

    public boolean isConnectedWifi() {

        NetworkInfo info = getNetworkInfo();
        if (info == null) {
            return false;
        }
        LogUtils.i("trace", "WifiCore [isConnectedWifi] info.isConnected=" + info.isConnected() + ", info.getType=" + info.getType());

        // True only for a connected Wi-Fi network; a connected mobile network gives false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public boolean isConnectedMobile() {

        NetworkInfo info = getNetworkInfo();
        if (info == null) {
            return false;
        }
        LogUtils.i("trace", "WifiCore [isConnectedWifi] info.isConnected=" + info.isConnected() + ", info.getType=" + info.getType());

        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Only checks that an active network exists, not its isConnected flag.
     */
    public boolean isConnectNet() {

        NetworkInfo info = getNetworkInfo();
        return info != null;
    }
}
