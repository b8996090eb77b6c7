/*
 * Reports whether the permission is granted to the calling process or this app, by comparing
 * checkCallingOrSelfPermission with PERMISSION_GRANTED.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.content.Context;
import android.content.pm.PackageManager;

public final class WebRtcAudioUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
