package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.netease.messiah.Engine;
import com.netease.messiah.Platform;
import com.netease.messiah.ShadowDump;
import com.netease.messiah.ShadowMessiahCallbacks;
import com.netease.messiah.ShadowPlatform;
import com.netease.messiah.Social;
import com.netease.messiah.SplashDialog;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Never destroys the activity: its onDestroy calls System.exit. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.game", "com.netease.messiah"},
        shadows = {ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class, ShadowMessiahCallbacks.ShadowPhoto.class,
                ShadowMessiahCallbacks.ShadowSocial.class, ShadowMessiahCallbacks.ShadowFont.class,
                ShadowMessiahCallbacks.ShadowSpeechRecognizer.class})
public class MessiahNativeActivityTest {
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        Engine.calls.clear();
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
    }

    @Test
    public void startsTheProxiesAndUniSdk() {
        assertNotNull(Platform.getInstance());
        assertNotNull(Social.getInstance());
        assertNotNull(SdkMgr.getInst());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
