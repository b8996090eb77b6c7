package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;
import android.os.Build;

public class MultiWindowModeAdapterUtil {
    /** in split-screen the window has no cutout edge, so the black borders are closed (in either landscape) */
    public static boolean isCloseBlackBorderOfMultiWindow(Activity activity, boolean reverseLandscape) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null && activity.isInMultiWindowMode();
    }
}
