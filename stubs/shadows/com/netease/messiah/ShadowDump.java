/*
 * Stand-in for the native engine's side of Dump: the crash-hunter settings the engine reads from its package. No
 * project, app key, version or upload URL unless a test sets them.
 */
package com.netease.messiah;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Dump.class)
public class ShadowDump {
    public static String projectId = "";
    public static String appKey = "";
    public static String engineVersion = "";
    public static String uploadUrl = "";

    @Implementation protected static String NativeGetProjectId(AssetManager am) { return projectId; }
    @Implementation protected static String NativeGetAppKey(AssetManager am) { return appKey; }
    @Implementation protected static String NativeGetEngineVersion(AssetManager am) { return engineVersion; }
    @Implementation protected static String NativeGetUploadUrl(AssetManager am) { return uploadUrl; }

    @Resetter
    public static void reset() {
        projectId = appKey = engineVersion = uploadUrl = "";
    }
}
