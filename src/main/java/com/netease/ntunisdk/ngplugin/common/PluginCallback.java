/*
 * A no-argument callback for when plug-in work finishes.
 */
package com.netease.ntunisdk.ngplugin.common;

public interface PluginCallback {
    void onFinish();
}
