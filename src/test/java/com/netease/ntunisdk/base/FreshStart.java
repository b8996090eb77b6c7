package com.netease.ntunisdk.base;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A new start of the app for a test: SdkMgr is built once a process, so each test builds it anew and runs ntInit. */
public class FreshStart {
    /** props: key, value pairs the game sets before ntInit */
    public static GamerInterface sdkMgr(Activity activity, String... props) throws Exception {
        java.lang.reflect.Field inst = SdkMgr.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
        SdkMgr.init(activity);
        for (int i = 0; i + 1 < props.length; i += 2) {
            SdkMgr.getInst().setPropStr(props[i], props[i + 1]);
        }
        SdkMgr.getInst().ntInit(code -> { });
        ShadowLooper.idleMainLooper();
        return SdkMgr.getInst();
    }

    public static Activity activity() {
        return Robolectric.setupActivity(Activity.class);
    }
}
