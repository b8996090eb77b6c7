/*
 * Stand-in for the native crash library behind AndroidCrashHandler: reports it as loaded for arm64-v8a.
 */
package com.netease.androidcrashhandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidCrashHandler.class)
public class ShadowAndroidCrashHandler {
    @Implementation
    protected static String getSoLoadingType() {
        return "arm64-v8a";
    }
}
