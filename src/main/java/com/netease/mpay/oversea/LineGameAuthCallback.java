/*
 * Receives the result of the foreground auth check and only logs whether it reported valid auth.
 */
package com.netease.mpay.oversea;

class LineGameAuthCallback implements CheckApiAuthCallback {
    final LineGameLifecycle outer;

    LineGameAuthCallback(LineGameLifecycle outer) {
        this.outer = outer;
    }

    @Override
    public void isAuthValid(int i, boolean b) {
        Logger3.logDebug("GrowthyImpl onEnterFront #isAuthValid:" + b);
    }
}
