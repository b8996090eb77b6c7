package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.List;

/** A loaded skin plug-in: its package, context, resources, classes and signing certificates' MD5s. */
public class PluginInfo {
    public PackageInfo mPackageInfo;
    public Context mPluginContext;
    public Resources mResources;
    public AssetManager mAssetManager;
    public ClassLoader mClassLoader;
    public List<String> mSignatures;
}
