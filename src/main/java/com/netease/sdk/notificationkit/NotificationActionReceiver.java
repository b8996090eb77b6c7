/*
 * Routes pause and continue download broadcasts to the plugin named in the intent. Plugins
 * register a click callback and a NotificationProxy under a name. onReceive reads the action and
 * the Plugin_Name extra, calls the matching callback, then changes the visibility of the pause and
 * continue views on that proxy's notification view. The callback and the proxy are each optional,
 * so a name may be present in only one map.
 */
package com.netease.sdk.notificationkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.sdk.notificationkit.core.NotificationProxy;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.view.NotificationViewImp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the pause/continue download actions of the notification and forwards them per plugin name.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * Keyed by plugin name; filled by registerInfo and emptied by unregisterInfo.
     */
    public Map<String, NotificationOnClickImp> listenerMap = new ConcurrentHashMap<>();
    public Map<String, NotificationProxy> proxyMap         = new ConcurrentHashMap<>();

    /**
     * True only when both a callback and a proxy are held for the name.
     */
    public boolean containPluginName(String pluginName) {
        return listenerMap.containsKey(pluginName) && proxyMap.containsKey(pluginName);
    }

    /**
     * Registers the click callback and the notification proxy of a plugin; existing entries are kept.
     */
    public void registerInfo(String pluginName, NotificationOnClickImp callback, NotificationProxy proxy) {
        // Empty or null names are ignored, so they never become keys.
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        if (callback != null) {
            // The check and the put run under one lock, so the first registration for a name wins
            // and later ones are only logged.
            synchronized (listenerMap) {
                if (!listenerMap.containsKey(pluginName)) {
                    listenerMap.put(pluginName, callback);
                } else {
                    NotificationLogger.w("plugin_name:" + pluginName + ", \u5df2\u5b58\u5728NotificationOnClickImp");
                }
            }
        }
        if (proxy != null) {
            synchronized (proxyMap) {
                if (!proxyMap.containsKey(pluginName)) {
                    proxyMap.put(pluginName, proxy);
                } else {
                    NotificationLogger.w("plugin_name:" + pluginName + ", \u5df2\u5b58\u5728\u5bf9\u5e94proxy");
                }
            }
        }

    }

    /**
     * Removes the click callback and the notification proxy of a plugin.
     */
    public void unregisterInfo(String pluginName) {
        // Both maps are cleared for the name, whichever of them held it.
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        synchronized (listenerMap) {
            if (listenerMap.containsKey(pluginName)) {
                listenerMap.remove(pluginName);
            }
        }
        synchronized (proxyMap) {
            if (proxyMap.containsKey(pluginName)) {
                proxyMap.remove(pluginName);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pluginName = intent.getStringExtra("Plugin_Name");

        // Actions other than the two download actions fall through and do nothing.
        synchronized (listenerMap) {
            if ("ACTION_CONTINUE_DOWNLOAD".equals(action)) {
                NotificationLogger.d("ACTION_CONTINUE_DOWNLOAD, plugin_name:" + pluginName);
                if (listenerMap.containsKey(pluginName)) {
                    listenerMap.get(pluginName).continueDonwload();
                }
                if (proxyMap.containsKey(pluginName)) {


                    // The buttons on the proxy's view are updated even if no callback was
                    // registered for this name.
                    NotificationViewImp notificationViewImp = proxyMap.get(pluginName).notificationViewImp;
                    /* swap the pause and continue buttons */
                    notificationViewImp.setViewVisibility(R.id.uni_notification_pause, 1);
                    notificationViewImp.setViewVisibility(R.id.uni_notification_continue, 0);
                }
            } else if ("ACTION_PAUSE_DOWNLOAD".equals(action)) {
                NotificationLogger.d("ACTION_PAUSE_DOWNLOAD, plugin_name:" + pluginName);
                if (listenerMap.containsKey(pluginName)) {
                    listenerMap.get(pluginName).pauseDownload();
                }
                if (proxyMap.containsKey(pluginName)) {
                    NotificationViewImp notificationViewImp = proxyMap.get(pluginName).notificationViewImp;
                    /* swap the pause and continue buttons */
                    notificationViewImp.setViewVisibility(R.id.uni_notification_continue, 1);
                    notificationViewImp.setViewVisibility(R.id.uni_notification_pause, 0);
                }
            }
        }

    }
}
