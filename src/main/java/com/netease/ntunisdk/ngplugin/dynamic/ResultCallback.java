/*
 * Single-method callback for signalling that an operation has finished.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

public interface ResultCallback {
    public abstract void onFinish();
}
