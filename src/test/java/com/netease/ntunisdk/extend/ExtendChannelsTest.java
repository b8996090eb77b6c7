package com.netease.ntunisdk.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.netease.game.MessiahNativeActivity;
import com.netease.game.ShadowNativeActivity;
import com.netease.messiah.ShadowDump;
import com.netease.messiah.ShadowPlatform;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The extend toolbox and the small channels, through the started game's extendFunc bus. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.game", "com.netease.messiah"},
        shadows = {ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class})
public class ExtendChannelsTest {
    private final List<String> answers = new ArrayList<>();
    private MessiahNativeActivity activity;
    private GamerInterface mgr;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        mgr = SdkMgr.getInst();
        mgr.setExtendFuncListener(answers::add, 1);
    }

    /** The activity the channels were built with: SdkMgr is built once, by the first started activity */
    private android.app.Activity builtWith() throws Exception {
        java.lang.reflect.Field ctx = com.netease.ntunisdk.base.SdkBase.class.getDeclaredField("myCtx");
        ctx.setAccessible(true);
        return (android.app.Activity) ctx.get(mgr.getSdkInstMap().get("download"));
    }

    private JSONObject call(String json) throws Exception {
        answers.clear();
        mgr.ntExtendFunc(json);
        ShadowLooper.idleMainLooper();
        return answers.isEmpty() ? null : new JSONObject(answers.get(answers.size() - 1));
    }

    @Test
    public void answersNetworkAndBrightnessMethods() throws Exception {
        JSONObject info = call("{\"channel\":\"extend\",\"methodId\":\"networkInterfacesInfo\"}");
        assertEquals(0, info.getInt("respCode"));
        assertTrue(info.has("interfacesInfo"));
        assertEquals(2, call("{\"channel\":\"extend\",\"methodId\":\"bindNetworkCard\",\"type\":\"wlan\"}").getInt("respCode"));

        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 51);
        assertEquals("0.20", call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"getter\"}").getString("brightness"));
        assertEquals(2, call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"setter\",\"brightness\":\"1.5\"}").getInt("respCode"));
        call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"setter\",\"brightness\":\"0.4\"}");
        assertEquals(0.4f, builtWith().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void channelsWithoutTheirNativeLibrariesAnswerOrStayQuiet() throws Exception {
        // ngdetect, ybuaxwny: their native libraries are not here; the game's call must not fail
        call("{\"methodId\":\"detectDiagnose\",\"detect_model\":\"{\\\"group_id\\\":\\\"g\\\",\\\"oversea\\\":1,\\\"scene\\\":1}\"}");
        assertEquals(null, call("{\"methodId\":\"startEmulatorDetect\",\"nonce\":\"n1\"}"));
        assertEquals("", mgr.getPropStr("EmulatorDetectResult"));
        // download: its init copied the bundled file
        File orbit = new File(builtWith().getFilesDir(), "orbit");
        assertTrue(orbit.length() > 0);
        // extend's Application hook recorded the cold start
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("extend_startup", Context.MODE_PRIVATE)
                .getInt("cold_starts", 0) >= 1);
        assertFalse(answers.stream().anyMatch(a -> a.contains("startEmulatorDetect")));
    }
}
