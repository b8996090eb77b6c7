package com.netease.ntunisdk.external.protocol;

/** What the host tells the protocol module about the app; a host overrides what it knows. */
public class UniSDKProxy {
    public boolean hasAppRunning() {
        return false;
    }

    public boolean isSupportShortCut() {
        return false;
    }
}
