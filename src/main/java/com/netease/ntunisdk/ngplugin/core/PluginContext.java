/*
 * Wraps a host context so that resources, assets and class loading come from a plug-in's
 * PluginInfo. For each one the plug-in lacks, it falls back to the wrapped context.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

/** The host context seen through a skin plug-in: its resources, assets and classes. */
public class PluginContext extends ContextWrapper {
    private final PluginInfo pluginInfo;

    public PluginContext(Context base, PluginInfo pluginInfo) {
        super(base);
        this.pluginInfo = pluginInfo;
    }

    @Override
    public Resources getResources() {
        // The PluginInfo fields are read on every call rather than saved in the constructor, so
        // values filled in later take effect at once.
        return pluginInfo.mResources != null ? pluginInfo.mResources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return pluginInfo.mAssetManager != null ? pluginInfo.mAssetManager : super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return pluginInfo.mClassLoader != null ? pluginInfo.mClassLoader : super.getClassLoader();
    }
}
