/*
 * Single-method callback for signalling that skin work has finished.
 */
package com.netease.ntunisdk.ngplugin.skin;

public interface SkinCallback {
    public abstract void onFinish();
}
