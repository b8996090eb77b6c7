/* Stand-in for the native engine's side of Dump: no crash-hunter project, app key, version or upload URL. */
package com.netease.messiah;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Dump.class)
public class ShadowDump {
    @Implementation protected static String NativeGetProjectId(AssetManager am) { return ""; }
    @Implementation protected static String NativeGetAppKey(AssetManager am) { return ""; }
    @Implementation protected static String NativeGetEngineVersion(AssetManager am) { return ""; }
    @Implementation protected static String NativeGetUploadUrl(AssetManager am) { return ""; }
}
