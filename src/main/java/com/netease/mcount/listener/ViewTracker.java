/*
 * A singleton that walks a view tree depth-first and hands each clickable view, once, to the
 * ClickTracker registered for a key and secret, named by ClickTracker.nameOf.
 */
package com.netease.mcount.listener;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Hooks every clickable view under a root (once) into the click tracker of an app key
 */
public class ViewTracker {
    private static final ViewTracker sInstance = new ViewTracker();

    /**
     * Weak keys let views of finished screens be collected. The set is shared by all trackers, so
     * a view hooked for one key is never hooked again for another.
     */
    private final Set<View> hooked = Collections.newSetFromMap(new WeakHashMap<>());

    public static ViewTracker getInstance() {
        return sInstance;
    }

    public void hookViews(String appKey, String appSecret, View root) {
        ClickTracker tracker = ClickTracker.get(appKey, appSecret);
        // The call does nothing when no tracker is registered for the pair or the root is null.
        if (tracker != null && root != null) {
            hook(tracker, root);
        }
    }

    private void hook(ClickTracker tracker, View view) {
        // add returns false for a view already hooked, so repeated resumes do not install
        // delegates again. Children are walked either way, which reaches views added later.
        if (view.isClickable() && hooked.add(view)) {
            tracker.trackView(view, ClickTracker.nameOf(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hook(tracker, group.getChildAt(i));
            }
        }
    }
}
