package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDKs' shared log switch: debug logs are on in a debuggable app
 */
public class Logger {
    public static boolean debug = false;

    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

}
