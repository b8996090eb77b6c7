package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;

/** An Activity that applies the skin itself, so PluginManager needs no proxy for it. */
public abstract class SkinActivity extends Activity {
}
