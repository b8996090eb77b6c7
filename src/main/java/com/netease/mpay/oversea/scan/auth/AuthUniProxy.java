/*
 * Reports whether an app is running using a flag set through a synchronized setter, and always
 * claims shortcut support.
 */
package com.netease.mpay.oversea.scan.auth;

import com.netease.ntunisdk.external.protocol.UniSDKProxy;

public class AuthUniProxy extends UniSDKProxy {
    private boolean isRunning = false;

    public synchronized void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public boolean hasAppRunning() {
        return isRunning;
    }

    @Override
    public boolean isSupportShortCut() {
        return true;
    }

}
