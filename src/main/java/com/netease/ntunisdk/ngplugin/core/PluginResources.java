package com.netease.ntunisdk.ngplugin.core;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Resources over a skin plug-in's assets, in the host's display and the plug-in's language. */
public class PluginResources extends Resources {
    public PluginResources(Resources shellResources, AssetManager assets, DisplayMetrics metrics, Configuration config,
                           String packageName, boolean skin, boolean dynamicText) {
        super(assets, metrics, config);
    }
}
