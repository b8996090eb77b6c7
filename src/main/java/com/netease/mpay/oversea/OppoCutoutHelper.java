/*
 * Treats the screen as having a cutout when the package manager reports a vendor-specific feature
 * flag. Any failure while checking counts as no cutout. applyCutoutInsets takes the status-bar
 * height as the cutout size, builds one ScreenRegion from it and returns that height. The region
 * goes in slot 1 in portrait and in slot 0 in any other orientation. applyCutoutStyle hands
 * straight over to applyCutout from CutoutHelper.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Window;

public class OppoCutoutHelper extends CutoutHelper {

    @Override
    protected boolean isHeteromorphismScreen(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable thr) {
            return false;
        }
    }

    @Override
    protected int applyCutoutInsets(Context context, Window window) {
        int statusBarHeight = UiUtils.getStatusBarHeight(context, 0);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenRegion region = new ScreenRegion();
            // In portrait the rect's bottom edge is the status-bar height; the landscape rect
            // below uses its right edge instead.
            region.update(statusBarHeight, 2, new Rect(0, 0, 0, statusBarHeight));
            this.regions = new ScreenRegion[]{null, region, null, null};
        } else {
            ScreenRegion region = new ScreenRegion();
            region.update(statusBarHeight, 2, new Rect(0, 0, statusBarHeight, 0));
            this.regions[0] = region;
            this.regions = new ScreenRegion[]{region, null, null, null};
        }
        return statusBarHeight;
    }

    @Override
    public void applyCutoutStyle(Context context, Window window, ApiRequest[] seqs) {
        applyCutout(context, window, seqs);
    }
}
