/*
 * Drives the extend channel and several small channels through a started game activity, with its
 * native parts replaced by the shadows in Config. Most tests send a JSON command with call, which
 * clears the answers, idles the main looper once and parses the newest answer, and then check it
 * along with system settings, window brightness, files, dialogs or the calls the shadows recorded.
 * The emulator check instead waits on MpayProcess.await for its answer.
 */
package com.netease.ntunisdk.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.netease.game.MessiahNativeActivity;
import com.netease.game.ShadowNativeActivity;
import com.netease.messiah.ShadowDump;
import com.netease.messiah.ShadowPlatform;
import com.netease.mpay.oversea.MpayProcess;
import com.netease.ngdetect.jni.ShadowDetectProxy;
import com.netease.ybuax.ShadowYbuax.ShadowFlagclass;
import com.netease.ybuax.ShadowYbuax.ShadowUniNetProxyJni;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The extend toolbox and the small channels, through the started game's extendFunc bus. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.game", "com.netease.messiah", "com.netease.ntunisdk.Sdkybuaxwny"},
        shadows = {ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class, ShadowDetectProxy.class,
                ShadowFlagclass.class, ShadowUniNetProxyJni.class})
public class ExtendChannelsTest {
    // Every answer the SDK gives the game, in arrival order.
    private final List<String> answers = new ArrayList<>();
    private MessiahNativeActivity activity;
    private GamerInterface mgr;

    @Before
    public void start() {
        // setup takes the game activity through create, start and resume.
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        mgr = SdkMgr.getInst();
        mgr.setExtendFuncListener(answers::add, 1);
    }

    /** The activity the channels were built with: SdkMgr is built once, by the first started activity */
    private android.app.Activity builtWith() throws Exception {
        // Reads SdkBase's private myCtx from the download channel; the cast expects an Activity
        // there.
        java.lang.reflect.Field ctx = com.netease.ntunisdk.base.SdkBase.class.getDeclaredField("myCtx");
        ctx.setAccessible(true);
        return (android.app.Activity) ctx.get(mgr.getSdkInstMap().get("download"));
    }

    private JSONObject call(String json) throws Exception {
        answers.clear();
        mgr.ntExtendFunc(json);
        ShadowLooper.idleMainLooper();
        // null when no answer arrived, so a test chaining getInt on it fails with a
        // NullPointerException.
        return answers.isEmpty() ? null : new JSONObject(answers.get(answers.size() - 1));
    }

    @Test
    public void answersNetworkAndBrightnessMethods() throws Exception {
        JSONObject info = call("{\"channel\":\"extend\",\"methodId\":\"networkInterfacesInfo\"}");
        assertEquals(0, info.getInt("respCode"));
        assertTrue(info.has("interfacesInfo"));
        assertEquals(2, call("{\"channel\":\"extend\",\"methodId\":\"bindNetworkCard\",\"type\":\"wlan\"}").getInt("respCode"));

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("0.50", call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"getter\"}").getString("brightness")); // none stored: half
        // Android's screen_brightness setting runs from 0 to 255.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 51);
        // The getter scales by 255 and gives two decimals: 51 / 255 = 0.20.
        assertEquals("0.20", call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"getter\"}").getString("brightness"));
        // A value above 1, here 1.5, is refused with respCode 2.
        assertEquals(2, call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"setter\",\"brightness\":\"1.5\"}").getInt("respCode"));
        call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"setter\",\"brightness\":\"0.4\"}");
        // A valid setter value lands on the window of the activity the channels were built with,
        // compared as a float within 0.001.
        assertEquals(0.4f, builtWith().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    @Config(qualifiers = "de")
    public void aGermanPhonesBrightnessGoesBackToTheSetter() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness", 51);
        String brightness = call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"getter\"}").getString("brightness");
        call("{\"channel\":\"extend\",\"methodId\":\"ScreenBrightness\",\"behavior\":\"setter\",\"brightness\":\"" + brightness + "\"}");
        assertEquals(0.2f, builtWith().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void monitorsTheNetworkAcrossAChange() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // The shadow's active network is now a connected Wi-Fi one, reported as wlan when
        // monitoring starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wlan", call("{\"channel\":\"extend\",\"methodId\":\"monitorNetworkState\",\"switch\":\"1\"}").getString("state"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Cleared so the last answer read is the one caused by the broadcast below.
        answers.clear();
        // The shadow's network was changed to mobile, and the test sends the connectivity
        // broadcast itself; the monitor's answer to it reports wwan.
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("wwan", new JSONObject(answers.get(answers.size() - 1)).getString("state"));
        // switch 0 ends the monitoring started above.
        call("{\"channel\":\"extend\",\"methodId\":\"monitorNetworkState\",\"switch\":\"0\"}");
    }

    @Test
    public void theEmulatorCheckAnswersTheGame() throws Exception {
        // the first check waits for the detection the library's load starts, as long as the game allows
        answers.clear();
        // Sent directly, not through call: MpayProcess.await below waits until an answer is there
        // instead of reading after one idle.
        mgr.ntExtendFunc("{\"methodId\":\"startEmulatorDetect\",\"nonce\":\"n1\",\"waittime\":1}");
        MpayProcess.await(() -> !answers.isEmpty());
        assertEquals(0, new JSONObject(answers.get(0)).getInt("result"));
        // The result is also stored as the EmulatorDetectResult prop, read back as a number.
        assertEquals(0, mgr.getPropInt("EmulatorDetectResult", -1));
        // The proxy shadow got one uid: the config's game id g1 and the nonce, with a space
        // between.
        assertEquals(List.of("g1 n1"), ShadowUniNetProxyJni.uids);
        // a later check runs the detection again and answers once it is done
        ShadowFlagclass.result = 1;
        answers.clear();
        mgr.ntExtendFunc("{\"methodId\":\"startEmulatorDetect\",\"nonce\":\"n1\"}");
        MpayProcess.await(() -> !answers.isEmpty());
        assertEquals(1, new JSONObject(answers.get(0)).getInt("result"));
        assertEquals(1, mgr.getPropInt("EmulatorDetectResult", -1));
    }

    @Test
    public void theNetworkDiagnosisReachesItsLibrary() throws Exception {
        ShadowDetectProxy.calls.clear();
        // detect_model is a JSON text inside the JSON command, hence the escaped quotes.
        call("{\"methodId\":\"detectSetProps\",\"detect_model\":\"{\\\"group_id\\\":\\\"g\\\",\\\"oversea\\\":1,\\\"zone\\\":\\\"eu\\\"}\"}");
        // detectInit is recorded first, with the game id g1, the group_id g and true for oversea
        // 1.
        assertEquals("detectInit g1 g true", ShadowDetectProxy.calls.get(0));
        // Other fields, such as zone, reach the library as setPropStr key=value calls.
        assertTrue(ShadowDetectProxy.calls.contains("setPropStr zone=eu"));
        call("{\"methodId\":\"detectDiagnose\",\"detect_model\":\"{\\\"scene\\\":2}\"}");
        // diagnose gets the scene number and the whole detect_model text.
        assertEquals("diagnose 2 {\"scene\":2}", ShadowDetectProxy.calls.get(ShadowDetectProxy.calls.size() - 1));
    }

    @Test
    public void startupFilesAreInPlace() throws Exception {
        // download: its init copied the bundled file, and the game's test of it shows the file's notice
        File orbit = new File(builtWith().getFilesDir(), "orbit");
        assertTrue(orbit.length() > 0);
        // testOrbitV3 names no channel, and its result is an alert dialog's message rather than a
        // listener answer.
        call("{\"methodId\":\"testOrbitV3\"}");
        assertEquals("The download files are in place.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // extend's Application hook recorded the cold start
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("extend_startup", Context.MODE_PRIVATE)
                .getInt("cold_starts", 0) >= 1);
    }
}
