package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import android.content.Context;

public class DeviceUtil {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
