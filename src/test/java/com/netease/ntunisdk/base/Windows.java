/*
 * Test helpers over Robolectric's window manager shadow: of lists the root views added to an
 * activity's window manager, and webView searches one view tree for a WebView, so tests can count
 * page windows and reach the page inside.
 */
package com.netease.ntunisdk.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The windows an Activity's window manager holds (the game's own first), and the web view inside one. */
public class Windows {
    public static List<View> of(Activity activity) {
        return ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
    }

    public static WebView webView(View root) {
        // Depth-first in child order; returns the first WebView met, or null for a tree with none
        // or a null root.
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
