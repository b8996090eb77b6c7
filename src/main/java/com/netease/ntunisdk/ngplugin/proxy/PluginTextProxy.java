/*
 * Static helpers that return text from PluginText while the plugin classes can be loaded, and
 * otherwise fall back. The plain variants fall back to the Context's own string, while the
 * OnlyDynamic variants return null. A shared flag starts true and is set to false by the first
 * ClassNotFoundException. After that, every call skips the class lookup and goes straight to the
 * fallback.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.PluginText;

/**
 * <p>
 * 此类用于动态文本切换功能。
 * </p>
 */
public class PluginTextProxy {

    /**
     * While the flag is true, each call repeats Class.forName before asking PluginText; a missing
     * class flips the flag and returns the host string.
     */
    public static String getString( Context context, int id) {
        try {
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                return PluginText.getInstance().getString(context, id);
            }
        } catch (ClassNotFoundException e) {
            PluginLogger.detail("getString ClassNotFoundException");
            pluginAvailable = false;
            return context.getString(id);
        }
        return context.getString(id);
    }

    /**
     * Returns null, not a host string, whenever the plugin is unavailable, so callers can tell
     * that no dynamic text exists.
     */
    public static String getStringOnlyDynamic( Context context, int id) {
        try {
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                return PluginText.getInstance().getStringOnlyDynamic(context, id);
            }
        } catch (ClassNotFoundException e) {
            PluginLogger.detail("getString ClassNotFoundException");
            pluginAvailable = false;
            return null;
        }
        return null;
    }

    /**
     * Formatted version of getString with the same fallback rules.
     */
    public static String getString(Context context, int id, Object... formatArgs) {
        try {
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                return PluginText.getInstance().getString(context, id, formatArgs);
            }
        } catch (ClassNotFoundException e) {
            PluginLogger.detail("getString ClassNotFoundException");
            pluginAvailable = false;
            return context.getString(id, formatArgs);
        }
        return context.getString(id, formatArgs);
    }

    /**
     * Formatted OnlyDynamic lookup; null when the plugin is absent.
     */
    public static String getStringOnlyDynamic(Context context, int id, Object... formatArgs) {
        try {
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                return PluginText.getInstance().getStringOnlyDynamic(context, id, formatArgs);
            }
        } catch (ClassNotFoundException e) {
            PluginLogger.detail("getString ClassNotFoundException");
            pluginAvailable = false;
            return null;
        }
        return null;
    }

    /**
     * Volatile so a flip to false is seen by every thread. It only ever changes from true to
     * false.
     */
    private static volatile boolean pluginAvailable = true;
}
