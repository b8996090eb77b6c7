/*
 * Process-wide holder, created by init, of the host's base context and the most recent PluginInfo;
 * its loadPlugin hands the work to a new PluginParser on each call.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

public class PluginCore {
	private static final String TAG = "PluginCore";
	private volatile static PluginCore sInstance;
	private Context mHostContext;
	private PluginInfo mLoadedPluginInfo;

	private PluginCore() {
	}

	/**
	 * Each call replaces the instance; getInstance returns null until this runs, and PluginFile's
	 * loader depends on it.
	 */
	public static void init(Context context) {
		PluginLogger.d(TAG, " start init PluginCore");
		sInstance = new PluginCore();
		sInstance.doInit(context);
	}

	public static PluginCore getInstance() {
		return sInstance;
	}

	private void doInit(Context context) {
		// When an application context exists, its base context is stored rather than the
		// application itself.
		Context application = context.getApplicationContext();
		if (application == null) {
			mHostContext = context;
		}else{
			mHostContext = ((Application) application).getBaseContext();
		}
	}

	public PluginInfo loadPlugin(File pluginFile, Context context, PluginLanguage pluginLanguage) {
		PluginLogger.d(TAG, " begin loadPlugin: " + pluginFile.getAbsolutePath());
        PluginParser pluginParser = new PluginParser(context);
		mLoadedPluginInfo = pluginParser.loadPlugin(context, pluginFile, pluginLanguage);
		return mLoadedPluginInfo;
	}
	
	public PluginInfo getLoadedPluginInfo() {
		return mLoadedPluginInfo;
	}
	
	public Context getHostContext() {
		return mHostContext;
	}


}
