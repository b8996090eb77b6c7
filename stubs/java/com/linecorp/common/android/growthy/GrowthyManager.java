/* Stand-in for LINE's Growthy analytics (not served): keeps whether it runs and the user it reports. */
package com.linecorp.common.android.growthy;

import android.content.Context;

public class GrowthyManager {
    public enum GrowthyLoggingOption { DEFAULT }

    public enum LoginType { LINE_LOGIN, OTHER_LOGIN }

    static boolean started;
    static String userId;

    public static void enableDebuggingLog(boolean enabled) {
    }

    public static void init(Context context, String appId, boolean debug, GrowthyLoggingOption option) {
    }

    public static void start() {
        started = true;
    }

    public static void stop() {
        started = false;
    }

    public static void setUserId(String id, LoginType type) {
        userId = id;
    }
}
