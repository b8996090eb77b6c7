/*
 * Reads the app's target SDK and builds a DeviceInfo from Build fields and the current display
 * metrics.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtil {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.packageName = context.getPackageName();
        info.screenWidth = metrics.widthPixels;
        // The metrics follow the current orientation, so width and height swap after a rotation;
        // the battery fields stay -1 here.
        info.screenHeight = metrics.heightPixels;
        return info;
    }
}
