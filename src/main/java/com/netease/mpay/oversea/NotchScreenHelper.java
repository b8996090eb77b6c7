/*
 * A cutout helper that detects a notch through a system property on devices below API 28. It
 * records the notch as one screen region in a four-slot array, with the slot and rectangle chosen
 * by orientation.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

public class NotchScreenHelper extends CutoutHelper {
    @Override
    protected boolean hasNotch(Context context) {
        // True only below API 28 when the property ro.miui.notch reads 1. On API 28 and above this
        // method returns false, and a failed read also gives false.
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (1 == CommonUtils.getSystemPropertyInt("ro.miui.notch", 0)) {
                    result = true;
                }
            }
        } catch (Throwable t) {
        }

        return result;
    }

    @Override
    protected int getNotchHeight(Context context, Window window) {
        // Height comes from the platform dimen "notch_height" when that resource exists, and stays
        // 0 otherwise. Any error is swallowed, so the fallback at the end still applies.
        int notchHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            // Portrait fills slot 1 with a rectangle notchHeight tall. Landscape fills slot 0 with
            // a rectangle notchHeight wide. The third update argument is 2 in both cases.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ScreenRegion t = new ScreenRegion();
                t.update(notchHeight, 2, new Rect(0, 0, 0, notchHeight));
                this.regions = new ScreenRegion[]{null, t, null, null};
            } else {
                ScreenRegion t = new ScreenRegion();
                t.update(notchHeight, 2, new Rect(0, 0, notchHeight, 0));
                this.regions[0] = t;
                this.regions = new ScreenRegion[]{t, null, null, null};
            }
        } catch (Throwable e) {
        }

        // A height of 0 falls back to the status bar height; for example, a missing dimen returns
        // getStatusBarHeight.
        return notchHeight > 0 ? notchHeight : UiUtils.getStatusBarHeight(context, 0);
    }

    @Override
    public void applyCutoutPadding(Context context, Window window, CutoutHelper.PaddingTarget[] targets) {
        applyPadding(context, window, targets);
    }
}
