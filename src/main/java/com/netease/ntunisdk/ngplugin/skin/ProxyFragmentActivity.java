package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;

/** A skin proxy of a fragment host: PluginManager hands it back as it is, like a ProxyActivity. */
public class ProxyFragmentActivity extends ProxyActivity {
    public ProxyFragmentActivity(String pluginKey, Activity activity) {
        super(pluginKey, activity);
    }
}
