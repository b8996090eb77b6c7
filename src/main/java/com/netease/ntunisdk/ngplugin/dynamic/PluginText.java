/*
 * Looks up downloaded texts in TextCache's map by a string resource's entry name. When the map has
 * none, it falls back to the app's own string for the same id.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

/** A string resource's downloaded text, by the resource's name, when there is one. */
public class PluginText {
    private static final PluginText instance = new PluginText();

    public static PluginText getInstance() {
        return instance;
    }

    public String getString(Context context, int id) {
        String text = getStringOnlyDynamic(context, id);
        return text != null ? text : context.getString(id);
    }

    public String getString(Context context, int id, Object... formatArgs) {
        String text = getStringOnlyDynamic(context, id, formatArgs);
        return text != null ? text : context.getString(id, formatArgs);
    }

    public String getStringOnlyDynamic(Context context, int id) {
        try {
            // The key is the entry name, such as "confirm" for R.string.confirm, so ids from any
            // package with that entry name share one text.
            return TextCache.getInstance().textHashMap.get(context.getResources().getResourceEntryName(id));
        } catch (Exception e) {
            PluginLogger.detail("PluginText no dynamic text for " + id + ": " + e);
            return null;
        }
    }

    public String getStringOnlyDynamic(Context context, int id, Object... formatArgs) {
        String text = getStringOnlyDynamic(context, id);
        // The downloaded text serves as the format pattern; a pattern whose placeholders don't fit
        // formatArgs makes String.format throw.
        return text == null ? null : String.format(text, formatArgs);
    }
}
