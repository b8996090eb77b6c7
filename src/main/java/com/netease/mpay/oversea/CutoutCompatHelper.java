/*
 * Gives a cutout helper that detects a display cutout through a vendor FtFeature class found by
 * reflection. It models the cutout as a strip as thick as the status bar. isFtFeatureSupported
 * probes the feature, applyStatusBarInset fills the inherited regions array for the current
 * orientation, and applyCutoutInsets passes everything to the base class's dispatchInsets.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Window;

import java.lang.reflect.Method;

public class CutoutCompatHelper extends CutoutHelper {

    @Override
    protected boolean isFtFeatureSupported(Context context) {
        // Any failure is swallowed and reported as unsupported, such as the class not loading,
        // invoke throwing, or a non-Boolean result.
        try {
            ClassLoader loader = context.getClassLoader();
            Class<?> cls = loader.loadClass("android.util.FtFeature");
            Method[] methods = cls.getMethods();
            if (methods != null){
                // Returns true at the first public method named isFeatureSupport, in any letter
                // case, that answers true.
                for (Method method : methods) {
                    // feature id 32 is queried on the vendor API
                    if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")
                            && (Boolean) method.invoke(cls, 32)){
                        return true;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    protected int applyStatusBarInset(Context context, Window window) {
        int statusBarHeight = UiUtils.getStatusBarHeight(context, 0);
        int orientation = context.getResources().getConfiguration().orientation;
        // In portrait the strip runs along the top edge (bottom = height) and sits in slot 1. In
        // landscape it runs along the left edge (right = height) and sits in slot 0. The other
        // slots are null. For example, a 72 px status bar in portrait gives Rect(0, 0, 0, 72) at
        // index 1.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            ScreenRegion cutoutRegion = new ScreenRegion();
            cutoutRegion.update(statusBarHeight, 2, new Rect(0, 0, 0, statusBarHeight));
            regions = new ScreenRegion[]{null, cutoutRegion, null, null};
        } else {
            ScreenRegion cutoutRegion = new ScreenRegion();
            cutoutRegion.update(statusBarHeight, 2, new Rect(0, 0, statusBarHeight, 0));
            regions[0] = cutoutRegion;
            regions = new ScreenRegion[]{cutoutRegion, null, null, null};
        }

        // Both orientations return the status bar height as the inset.
        return statusBarHeight;
    }

    @Override
    public void applyCutoutInsets(Context context,Window window, CutoutHelper.InsetInfo[] insetInfos) {
        dispatchInsets(context,window, insetInfos);
    }
}
