/*
 * Reports download progress to the notification bar through the notification kit. check() sets
 * state to Ready only when showing is enabled and kit initialisation does not throw. The first
 * update() registers a listener, and every update() rewrites bytes and size in one shared JSON
 * object that the kit pulls through onReceiveData. finish() writes the final code and unregisters.
 * Kit errors are logged and swallowed, so a download never fails because of the notification.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.LogUtil;
import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;

import org.json.JSONObject;

public class NotificationProgress extends Plugin {
    private final String id;
    private final long time;
    private final boolean toShow;
    private final short speedMode;
    /**
     * Stays null until the first update(). finish() uses it to tell whether a listener was
     * registered.
     */
    private Object config;
    private final JSONObject pgObject = new JSONObject();

    @Deprecated
    public NotificationProgress(String id, long time) {
        this.id = id;
        this.time = time;
        this.toShow = true;
        this.speedMode = 1;
    }

    @Deprecated
    public NotificationProgress(String id, long time, boolean toShow) {
        this.id = id;
        this.time = time;
        this.toShow = toShow;
        this.speedMode = 1;
    }

    /**
     * speedMode, time and id are used only when the NotificationConfig is built on the first
     * update(). The deprecated constructors fix speedMode at 1.
     */
    public NotificationProgress(String id, long time, boolean toShow, short speedMode) {
        this.id = id;
        this.time = time;
        this.toShow = toShow;
        this.speedMode = speedMode;
    }

    @Override
    protected void check() {
        try {
            // When toShow is false the kit is never initialised, and the plugin stays NotReady.
            if (toShow) {
                NotificationKitManager.getInstance().initNotification(ContextRef.getInstance(null).get());
                state = PluginState.Ready;
            } else {
                state = PluginState.NotReady;
            }
        } catch (Throwable e) {
            LogUtil.i("NotificationProgress", "check: " + e);
            state = PluginState.NotReady;
        }
    }

    public void update(long bytes, long size) {
        try {
            // Registration happens once. Later calls only overwrite the progress fields of the
            // same object.
            if (config == null) {
                config = new NotificationConfig(speedMode, time, id);
                NotificationKitManager.getInstance().registerNotificationBarListener((NotificationConfig) config, new NotificationListener() {
                    @Override
                    public JSONObject onReceiveData() {
                        LogUtil.i("NotificationProgress", "onReceiveData");
                        // Returns the live object itself, so each pull sees the latest bytes and
                        // size written by update().
                        return pgObject;
                    }

                    @Override
                    public void onSendData(JSONObject jsonObject) {
                        LogUtil.i("NotificationProgress", "onSendData: " + jsonObject);
                    }
                });
                // Code 0 means in progress. finish() replaces it with 1 on success or 2 on
                // failure.
                pgObject.putOpt("code", 0);
            }
            pgObject.putOpt("bytes", bytes);
            pgObject.putOpt("size", size);
        } catch (Throwable e) {
            LogUtil.i("NotificationProgress", "update: " + e);
        }
    }

    public void finish(boolean success) {
        try {
            // If finish() is called before any update(), nothing is registered and the call does
            // nothing.
            if (config != null) {
                pgObject.putOpt("code", success ? 1 : 2);
                NotificationKitManager.getInstance().unregisterNotificationBarListener((NotificationConfig) config);
            }
        } catch (Throwable e) {
            LogUtil.i("NotificationProgress", "finish: " + e);
        }
    }
}
