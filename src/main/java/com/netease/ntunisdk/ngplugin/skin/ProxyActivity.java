/*
 * Wraps a real activity as its base context, and answers resources and theme from the
 * PluginManager for pluginKey, asked afresh on every call.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.PluginManager;

/** An Activity that stands for another one and answers with the skin's resources and theme. */
public class ProxyActivity extends Activity {
    private final String pluginKey;
    private final Activity originActivity;

    public ProxyActivity(String pluginKey, Activity activity) {
        this.pluginKey = pluginKey;
        this.originActivity = activity;
        attachBaseContext(activity);
    }

    public Activity getOriginActivity() {
        return originActivity;
    }

    @Override
    public Resources getResources() {
        Resources resources = PluginManager.getInstance(pluginKey).getResources();
        // With no skin resources, the wrapped activity's own are returned, so callers don't get
        // null just because no skin is loaded.
        return resources != null ? resources : originActivity.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        // The wrapped activity's theme goes in as the fallback, used whenever no skin theme
        // applies.
        return PluginManager.getInstance(pluginKey).getTheme(originActivity.getTheme());
    }
}
