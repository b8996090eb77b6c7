/*
 * Replaces the text of inflated views whose android:text points to a string resource that has a
 * downloaded text, but only while dynamic texts are on for pluginKey. In every other case it
 * returns null, which lets the inflater create the view itself. When it does create a view, it
 * uses the tag name as given, or under android.widget when the name has no dot.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.PluginText;

/** Creates the inflated views and gives a TextView the downloaded text of its android:text string, when there is one. */
public class SkinFactory2 implements LayoutInflater.Factory2 {
    /**
     * The android namespace URI, needed to look up an attribute by namespace and name.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final String pluginKey;

    public SkinFactory2(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // 0 comes back when android:text is absent or is literal text rather than a @string
        // reference.
        int textId = attrs.getAttributeResourceValue(ANDROID, "text", 0);
        if (textId == 0 || !PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
            return null;
        }
        String text = PluginText.getInstance().getStringOnlyDynamic(context, textId);
        if (text == null) {
            return null;
        }
        try {
            // A bare name like "TextView" is a framework widget in android.widget; a dotted name
            // like "com.x.MyView" is already fully qualified, so no prefix is added.
            String prefix = name.indexOf('.') != -1 ? null : "android.widget.";
            // The view is built from the same attrs so its other attributes still apply; setText
            // then overrides the resource text.
            View view = LayoutInflater.from(context).createView(name, prefix, attrs);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            // A view that isn't a TextView is returned as created, without the text.
            return view;
        } catch (ClassNotFoundException | InflateException e) {
            PluginLogger.detail("SkinFactory2 can't create " + name + ": " + e);
            // Returning null lets the inflater try its own way of creating the view.
            return null;
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The older Factory entry point goes through the same logic, with no parent.
        return onCreateView(null, name, context, attrs);
    }
}
