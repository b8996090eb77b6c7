/*
 * Cutout helper that asks a vendor notch utility, loaded by reflection, whether the screen has a
 * notch and how tall it is. The height lookup also records one screen region, in slot 1 for
 * portrait or slot 0 otherwise, and falls back to the status bar height when no notch height is
 * read.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Window;

import java.lang.reflect.Method;

public class NotchScreenHelper2 extends CutoutHelper {

    @Override
    protected boolean hasNotch(Context context) {
        try {
            ClassLoader loader = context.getClassLoader();
            Class utilClass = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = utilClass.getMethod("hasNotchInScreen");
            // Any failure, such as the class being absent on the device, yields false.
            return (Boolean) method.invoke(utilClass);
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    protected int getNotchHeight(Context context, Window window) {
        int notch = 0;
        try {
            ClassLoader loader = context.getClassLoader();
            Class utilClass = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = utilClass.getMethod("getNotchSize");
            // Index 1 of the returned size array is taken as the notch height.
            notch = ((int[]) method.invoke(utilClass))[1];
            final int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ScreenRegion portrait = new ScreenRegion();
                portrait.update(notch, 2, new Rect(0, 0, 0, notch));
                regions = new ScreenRegion[]{null, portrait, null, null};
            } else {
                ScreenRegion landscape = new ScreenRegion();
                landscape.update(notch, 2, new Rect(0, 0, notch, 0));
                regions[0] = landscape;
                regions = new ScreenRegion[]{landscape, null, null, null};
            }
        } catch (Throwable e) {

        }
        // If no positive height was read, the status bar height is returned instead.
        return notch <= 0 ? UiUtils.getStatusBarHeight(context, 0) : notch;
    }

    @Override
    public void applyCutout(Context context, Window window, Region[] regions) {
        applyCutoutRegions(context, window, regions);
    }
}
