/* Stand-in for the native engine's side of Platform: records what it receives. */
package com.netease.messiah;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Platform.class)
public class ShadowPlatform {
    @Implementation protected static void OnVideoPlayEnd(String video) { Engine.record("Platform.OnVideoPlayEnd", video); }
    @Implementation protected static void OnInputFinish(String text, boolean cancelled) { Engine.record("Platform.OnInputFinish", text, cancelled); }
    /**
     * Float.toString formats the rate, so 30f is recorded as "30.0", which is the form tests must
     * match.
     */
    @Implementation protected static void SetBatteryInfo(float rate, boolean charging) { Engine.record("Platform.SetBatteryInfo", rate, charging); }
    @Implementation protected static void OnFileUnzipped(String target, boolean ok) { Engine.record("Platform.OnFileUnzipped", target, ok); }
    @Implementation protected static void OnPatcherRepair() { Engine.record("Platform.OnPatcherRepair"); }
    @Implementation protected static void OnPatcherAlert(int pt) { Engine.record("Platform.OnPatcherAlert", pt); }
    @Implementation protected static void OnRequestPermissionsResult(String permission, int result) { Engine.record("Platform.OnRequestPermissionsResult", permission, result); }
}
