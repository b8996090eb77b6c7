package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/** The screen's cutout (notch) as the window reports it (API 28 and later): whether there is one, and its size. */
public class CutoutUtil {
    public static void initUtil(Activity activity, SingleScreenFoldingUtil.OnInitFinishLister listener) {
        if (listener != null) {
            listener.onFinish(false);
        }
    }

    public static boolean hasCutout(Activity activity) {
        int[] size = getCutoutWidthHeight(activity);
        return size[0] > 0 || size[1] > 0;
    }

    /** {width, height} of the first cutout; {0, 0} when there is none */
    public static int[] getCutoutWidthHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return new int[]{0, 0};
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        List<Rect> rects = cutout == null ? null : cutout.getBoundingRects();
        if (rects == null || rects.isEmpty()) {
            return new int[]{0, 0};
        }
        return new int[]{rects.get(0).width(), rects.get(0).height()};
    }
}
