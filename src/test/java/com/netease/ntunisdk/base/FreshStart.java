package com.netease.ntunisdk.base;

import android.app.Activity;

import com.netease.game.MessiahNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A new start of the app for a test: SdkMgr is built once a process, so each test builds it anew and runs ntInit. */
public class FreshStart {
    public static GamerInterface sdkMgr(Activity activity) throws Exception {
        dropSdkMgr();
        SdkMgr.init(activity);
        SdkMgr.getInst().ntInit(code -> { });
        ShadowLooper.idleMainLooper();
        return SdkMgr.getInst();
    }

    /** a new process: no SdkMgr yet */
    public static void dropSdkMgr() throws Exception {
        java.lang.reflect.Field inst = SdkMgr.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
    }

    /** the game as its user starts it: the launcher set up, which builds SdkMgr and runs ntInit over the app's config */
    public static MessiahNativeActivity game() throws Exception {
        dropSdkMgr();
        MessiahNativeActivity game = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return game;
    }

    /** the port of the server the app's config names under the key (the tests' stand-ins listen there) */
    public static int configPort(String key) throws Exception {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ntunisdk_config")) {
            return android.net.Uri.parse(new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getString(key)).getPort();
        }
    }

    public static Activity activity() {
        return Robolectric.setupActivity(Activity.class);
    }
}
