/*
 * Robolectric tests that drive ngplugin through the SDK manager and through PluginManager
 * instances fetched by name, then check the results through text lookups, the app's files and
 * preferences, the manager's skin state and a shadowed sound pool. A local TextServer serves the
 * dynamic texts, and its address reaches the plugin only through the DYNAMIC_TEXT_DOMAIN property,
 * which is set before the channel_ngplugin instance is initialised. The text download is awaited
 * on its latch for up to ten seconds. Skin and sound callbacks are reached by draining the main
 * looper, which waitFor repeats until a latch reaches zero.
 */
package com.netease.ntunisdk.ngplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.netease.h75na.R;
import com.netease.h75na.server.TextServer;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.ShadowDecodingSoundPool;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;
import com.netease.ntunisdk.ngplugin.proxy.ShadowWindowInflaterActivity;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** ngplugin as the login UI uses it: the server SdkNgplugin sets, dynamic texts by language, and the skin switch. */
@RunWith(RobolectricTestRunner.class)
public class NgpluginTest {
    private final TextServer server = new TextServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void downloadsCachesAndServesTextsInTheSetLanguage() throws Exception {
        Activity activity = FreshStart.activity();
        SdkBase mgr = (SdkBase) FreshStart.sdkMgr(activity);
        server.put("login_ui", "{\"en-us\":{\"app_name\":\"Remote h75na\"},\"ja-jp\":{\"app_name\":\"h75na JP\"}}");
        // server.start() returns the base address, which becomes the domain the plugin downloads
        // texts from.
        mgr.setPropStr("DYNAMIC_TEXT_DOMAIN", server.start());
        // The init result code is ignored; only the plugin's state after init is tested.
        mgr.getSdkInstMap().get("channel_ngplugin").init(code -> { });

        CountDownLatch fetched = new CountDownLatch(1);
        PluginManager manager = PluginManager.getInstance("mpay");
        // The last argument is the completion callback, so the latch reaches zero once the texts
        // of project login_ui are fetched; EN picks the language PluginTextProxy serves first.
        PluginHandler handler = manager.registerDynamic(activity, "login_ui", "3.7.0", "h75na", DynamicTextLanguage.EN, fetched::countDown);
        // The ten-second bound makes a stalled download fail the test instead of hanging it.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        assertEquals("Remote h75na", PluginTextProxy.getString(activity, R.string.app_name));
        // cached under the texts' hash, which is kept under the project's url key
        String hash = activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString(handler.getUrlKey() + "hash", "");
        // Only EN was asked for, yet ja-jp.txt is on disk, so the Japanese entry of the served
        // JSON is stored too; for a hash h the file is files/ngplugin/h/ja-jp.txt.
        assertTrue(new File(activity.getFilesDir(), "ngplugin/" + hash + "/ja-jp.txt").isFile());

        manager.updateText(handler, DynamicTextLanguage.JA);
        assertEquals("h75na JP", PluginTextProxy.getString(activity, R.string.app_name));
        // a string the server has no text for keeps the app's own
        assertEquals("OK", PluginTextProxy.getString(activity, R.string.messiah_confirm));

        // without a skin file the login UI goes on at once with the app's own resources
        CountDownLatch skinned = new CountDownLatch(1);
        // A null skin path and null check info. The looper is drained before the latch is checked,
        // which covers a callback that is posted rather than run at once.
        manager.initPlugin(activity, activity.getResources(), null, null, skinned::countDown);
        ShadowLooper.idleMainLooper();
        assertEquals(0, skinned.getCount());
        assertFalse(manager.getApplySkin());
        // With no skin applied, getResources hands back the Resources passed to initPlugin.
        assertEquals(activity.getResources(), manager.getResources());
    }

    /** A skin APK (the app's own resource APK here) is refused below the minimum version and taken without a check. */
    @Test
    @Config(shadows = ShadowWindowInflaterActivity.class)
    public void loadsASkinThatPassesItsCheck() throws Exception {
        // The skin path comes from the test_config.properties that Android's unit-test setup puts
        // on the classpath; its android_resource_apk entry names the app's packaged resources.
        Activity activity = FreshStart.activity();
        java.util.Properties config = new java.util.Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        String skin = config.getProperty("android_resource_apk");
        // The name skin is also the one SkinnedActivity's PluginHandler uses, which ties that
        // activity to the skin set up here.
        PluginManager manager = PluginManager.getInstance("skin");

        CountDownLatch refused = new CountDownLatch(1);
        // When check info is given, the callback still runs even though the skin is not applied.
        manager.initPlugin(activity, activity.getResources(), skin, new SkinCheckInfo(470L, "3.7.0", new String[]{"00"}), refused::countDown);
        waitFor(refused);
        assertFalse(manager.getApplySkin());

        CountDownLatch taken = new CountDownLatch(1);
        // The same APK with null check info is applied without any check.
        manager.initPlugin(activity, activity.getResources(), skin, null, taken::countDown);
        waitFor(taken);
        assertTrue(manager.getApplySkin());
        // These are reference comparisons: the manager's current Resources are the very skin
        // object, which is a different object from the activity's.
        assertTrue(manager.getResources() == manager.getSkinResources() && manager.getSkinResources() != activity.getResources());
        // The skin APK holds the app's own resources, so app_name resolves to h75na through the
        // skin Resources as well.
        assertEquals("h75na", manager.getString(activity, R.string.app_name));

        // a skin-aware screen answers with the skin's resources; its origin Activity with its own
        SkinnedActivity skinned = Robolectric.buildActivity(SkinnedActivity.class).setup().get();
        assertTrue(skinned.getResources() == manager.getSkinResources());
        // The origin Activity answers with getOriginResources, not the skin's Resources.
        assertTrue(skinned.getOriginActivity().getResources() == skinned.getOriginResources());
    }

    /** The login UI's click and alert sounds, loaded from the app's assets, played by type. */
    @Test
    @Config(shadows = ShadowDecodingSoundPool.class)
    public void playsTheClickAndAlertSounds() throws Exception {
        Activity activity = FreshStart.activity();
        PluginManager manager = PluginManager.getInstance("sound");
        // The sounds load from the mpay_sounds assets. Draining the looper lets any posted loading
        // finish before playing.
        manager.initSoundBox(activity);
        ShadowLooper.idleMainLooper();
        // Type 2 is played first and type 1 second, and the shadow's played list keeps that order.
        manager.playSound(2);
        manager.playSound(1);
        // Each asset's start offset tells the two files apart. offsets maps each entry of played
        // to an offset, so played[0] must match alert.mp3 and played[1] click.mp3.
        long alert = activity.getAssets().openFd("mpay_sounds/alert.mp3").getStartOffset();
        long click = activity.getAssets().openFd("mpay_sounds/click.mp3").getStartOffset();
        // If both files shared an offset, the checks below could not tell the sounds apart.
        assertTrue(alert != click);
        assertEquals(2, ShadowDecodingSoundPool.played.size());
        assertEquals(alert, (long) ShadowDecodingSoundPool.offsets.get(ShadowDecodingSoundPool.played.get(0)));
        assertEquals(click, (long) ShadowDecodingSoundPool.offsets.get(ShadowDecodingSoundPool.played.get(1)));
    }

    /** The game's config host picks the text servers' region (an -os host: overseas). */
    @Test
    public void theGamesHostPicksTheTextServersRegion() throws Exception {
        SdkBase mgr = (SdkBase) FreshStart.sdkMgr(FreshStart.activity());
        // TEXT_SERVER_FLAG is a static field read back after each call. The second call shows that
        // a host without -os sets it back to 0, so the value does not stay at 1.
        mgr.ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"https://sdk-os.example\"}");
        assertEquals("1", com.netease.ntunisdk.ngplugin.common.PluginConstant.TEXT_SERVER_FLAG);
        mgr.ntExtendFunc("{\"methodId\":\"updateConfig\",\"host\":\"https://sdk.example\"}");
        assertEquals("0", com.netease.ntunisdk.ngplugin.common.PluginConstant.TEXT_SERVER_FLAG);
    }

    /** The game's sound volume reaches the login UI's sounds: 0 mutes them. */
    @Test
    @Config(shadows = ShadowDecodingSoundPool.class)
    public void theGamesVolumeReachesTheLoginSounds() throws Exception {
        SdkBase mgr = (SdkBase) FreshStart.sdkMgr(FreshStart.activity());
        // Work posted while the SDK started runs before played is cleared, so none of it is
        // counted afterwards.
        ShadowLooper.idleMainLooper();
        ShadowDecodingSoundPool.played.clear();
        // The volume is sent as a string. A volume of 0 must stop playSound from recording
        // anything, not record a silent play.
        mgr.ntExtendFunc("{\"methodId\":\"setSoundVolume\",\"volume\":\"0\"}");
        ShadowLooper.idleMainLooper();
        // The login UI's own helper plays the sound, so this checks that the volume reaches that
        // path and not only the SDK manager.
        com.netease.mpay.oversea.ResourceUtil.playSound(1); // a tap in the login UI
        assertTrue(ShadowDecodingSoundPool.played.isEmpty());
        mgr.ntExtendFunc("{\"methodId\":\"setSoundVolume\",\"volume\":\"0.5\"}");
        ShadowLooper.idleMainLooper();
        com.netease.mpay.oversea.ResourceUtil.playSound(1);
        // With a volume of 0.5, playback resumes and exactly one sound is recorded.
        assertEquals(1, ShadowDecodingSoundPool.played.size());
    }

    /**
     * Robolectric builds this activity, so it is public and static. Its handler names the skin
     * manager, which is why its getResources returns the skin's Resources.
     */
    public static class SkinnedActivity extends PluginActivityProxy {
        @Override
        public PluginHandler getPluginHandler() {
            // A new handler is made on each call; only the name skin links it to the manager's
            // state.
            return new PluginHandler("skin");
        }
    }

    /**
     * Runs up to 200 rounds of draining the main looper and sleeping 25 ms, about five seconds in
     * all, and stops as soon as the latch reaches zero. The final assert fails the test on
     * timeout.
     */
    private static void waitFor(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, latch.getCount());
    }
}
