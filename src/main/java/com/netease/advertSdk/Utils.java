package com.netease.advertSdk;

import com.netease.ntunisdk.base.SdkMgr;

public class Utils {
    /** Whether the game's config asks AppsFlyer to stop collecting the device's data (DISABLE_ACCESS_DATA=1) */
    public static boolean disableAccessData() {
        return SdkMgr.getInst() != null && SdkMgr.getInst().getPropInt("DISABLE_ACCESS_DATA", 0) == 1;
    }
}
