package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Keeps views clear of the display cutout (Android 9's DisplayCutout): a title bar moves down by the top inset in
 * portrait; in landscape the views move in by the side insets.
 */
public class CutoutHelper {
    public static CutoutHelper of(Activity activity) {
        return new CutoutHelper();
    }

    public void apply(Activity activity, Window window, InsetConfig[] configs) {
        if (Build.VERSION.SDK_INT < 28 || window == null) {
            return;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return;
        }
        for (InsetConfig config : configs) {
            View view = config.view;
            if (view == null) {
                continue;
            }
            int top = config.top && !config.landscape ? cutout.getSafeInsetTop() : 0;
            int left = config.sides && config.landscape ? cutout.getSafeInsetLeft() : 0;
            int right = config.sides && config.landscape ? cutout.getSafeInsetRight() : 0;
            view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                    view.getPaddingRight() + right, view.getPaddingBottom());
        }
    }

    /** A view, whether it takes the top inset (a title bar) and the side insets, in which orientation. */
    public static class InsetConfig {
        final View view;
        final boolean top, sides, landscape;
        final int mode, minInset;

        public InsetConfig(View view, boolean top, boolean sides, boolean landscape, int mode) {
            this(view, top, sides, landscape, mode, 0);
        }

        public InsetConfig(View view, boolean top, boolean sides, boolean landscape, int mode, int minInset) {
            this.view = view;
            this.top = top;
            this.sides = sides;
            this.landscape = landscape;
            this.mode = mode;
            this.minInset = minInset;
        }
    }
}
