package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/** The inflater of a skinned Activity: a copy of the Activity's own that can carry the skin's factory. */
public class SkinLayoutInflater extends LayoutInflater {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};
    private final String pluginKey;

    public SkinLayoutInflater(LayoutInflater original, Context context, String pluginKey) {
        super(original, context);
        this.pluginKey = pluginKey;
    }

    public LayoutInflater getSelf() {
        return this;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new SkinLayoutInflater(this, newContext, pluginKey);
    }

    /** a bare tag name is a framework widget, as the platform's own inflater reads it */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException ignored) {
                // the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
