/*
 * Reports whether plug-in file work succeeded, together with its PluginInfo.
 */
package com.netease.ntunisdk.ngplugin.core;

public interface PluginFileCallBack {
    void onFinish(boolean success, PluginInfo pluginInfo);
}
