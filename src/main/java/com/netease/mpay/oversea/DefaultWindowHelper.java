/*
 * Fallback cutout helper that reports a zero status-bar inset, leaves the window untouched when
 * styles are applied, and claims support on every device.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.view.Window;

public class DefaultWindowHelper extends CutoutHelper {

    @Override
    protected int getStatusBarInset(Context context, Window win) {
        return 0;
    }

    @Override
    public void applyWindowStyle(Context context, Window win, Style[] styles) {

    }

    @Override
    protected boolean isSupported(Context context) {
        return true;
    }
}
