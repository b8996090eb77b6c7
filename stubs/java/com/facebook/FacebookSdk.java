/* Stand-in for the Facebook SDK's settings: keeps what the app sets. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean sInitialized = false;
    public static String[] dataProcessingOptions = new String[0];
    public static boolean autoLogAppEvents = true;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }

    /**
     * Country and state are ignored here; the SDK keeps them with the options.
     */
    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }
}
