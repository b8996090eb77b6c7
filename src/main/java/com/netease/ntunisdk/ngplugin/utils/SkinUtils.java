/*
 * Holds the skin plug-in's helpers: the force-shutdown switch kept in preferences, MD5 with
 * uppercase hex, a SkinFactory2 placed on layout inflaters, and the remapping of RelativeLayout
 * rule ids through PluginManager.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SkinUtils {
    /** the SharedPreferences the skin switch is kept in */
    public static final String PREFERENCES = "ngplugin";

    /**
     * The switch reads false when it was never stored.
     */
    public static boolean getForceShutdownSkin(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(PluginManager.FORCE_SWITCH_SKIN, false);
    }

    public static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    public static String hexBytesToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes as two digits; for example, the byte -1
            // prints as "FF".
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** the inflater's views get the dynamic texts of the plug-in with this key */
    public static void hookLayoutInflater(LayoutInflater layoutInflater, String pluginKey) {
        // An inflater accepts only one factory, and setFactory2 throws once one is set. An
        // existing factory is therefore kept, and in that case the skin factory is not installed.
        if (layoutInflater.getFactory2() == null) {
            layoutInflater.setFactory2(new SkinFactory2(pluginKey));
        }
    }

    public static void hookLayoutInflater(Activity activity, String pluginKey) {
        hookLayoutInflater(activity.getLayoutInflater(), pluginKey);
    }

    /** a skin view's RelativeLayout rules name host ids: each is turned into the skin's id of the same name */
    public static void updateRelativeLayoutLayoutParams(View view, String pluginKey) {
        // The view's params must be RelativeLayout ones, or the cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int[] rules = params.getRules();
        for (int verb = 0; verb < rules.length; verb++) {
            // A value of 0 means the verb is unused, and TRUE (-1) marks a boolean verb such as
            // ALIGN_PARENT_TOP. Only the verbs that hold a view id are remapped.
            if (rules[verb] != 0 && rules[verb] != RelativeLayout.TRUE) {
                params.addRule(verb, PluginManager.getInstance(pluginKey).getId(rules[verb]));
            }
        }
        // The params are set back so that the changed rules take effect in layout.
        view.setLayoutParams(params);
    }
}
