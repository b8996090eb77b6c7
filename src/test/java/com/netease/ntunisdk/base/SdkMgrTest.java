/*
 * Tests the channel manager built from the test app's config: start initialises it over a new
 * activity and returns the instance, and each test then reads its channel map, props, features,
 * ntInit codes or extendFunc answers. start does not clear the instance before init. Results are
 * read only after the main looper has been idled.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {
    private static GamerInterface start() {
        SdkMgr.init(Robolectric.setupActivity(Activity.class));
        return SdkMgr.getInst();
    }

    @Test
    public void theApplicationCallsEachChannelHook() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NtSdkApplication);
        // The list is static and only grows within a process, so only its last two entries are
        // compared, with attach before create.
        List<String> calls = TestApplicationHook.calls; // each test's application adds its two calls
        assertEquals(List.of("attach NtSdkApplication", "create NtSdkApplication"), calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void buildsTheNamedChannelsAndFinishesInitOnce() {
        GamerInterface mgr = start();
        assertEquals("netease_global", mgr.getChannel());
        // The count of channels the test config names; adding or removing one there changes it.
        assertEquals(15, mgr.getSdkInstMap().size());
        assertTrue(mgr.getSdkInstMap().get("boostersdk") != null);
        assertTrue(mgr.getSdkInstMap().containsKey("boostersdk"));
        assertTrue(mgr.getSdkInstMap().containsKey("ngdetect"));
        assertEquals("g1", mgr.getPropStr("JF_GAMEID"));
        // an inner channel reads the config through the main channel
        assertEquals("g1", mgr.getSdkInstMap().get("boostersdk").getPropStr("JF_GAMEID"));
        assertEquals(1, mgr.getPropInt("DEBUG_MODE", 0));

        List<Integer> codes = new ArrayList<>();
        mgr.ntInit(codes::add);
        ShadowLooper.idleMainLooper();
        // One code, 0, after the idle: a second entry would mean init finished twice.
        assertEquals(List.of(0), codes);
        assertEquals("0", mgr.getPropStr("IS_LAUNCHED_FROM_BOOSTER"));
    }

    @Test
    public void extendFuncReachesTheNamedChannelAndAnswersTheGame() throws Exception {
        GamerInterface mgr = start();
        List<String> answers = new ArrayList<>();
        mgr.setExtendFuncListener(answers::add, 1);
        mgr.ntExtendFunc("{\"channel\":\"boostersdk\",\"methodId\":\"isBoosterInstalled\"}");
        mgr.ntExtendFunc("{\"channel\":\"boostersdk\",\"methodId\":\"boost\"}");
        mgr.ntExtendFunc("{\"channel\":\"other\",\"methodId\":\"isBoosterInstalled\"}");
        ShadowLooper.idleMainLooper();
        // Only two answers: the call naming channel other gets none, and the rest come in the
        // order sent.
        assertEquals(2, answers.size());
        JSONObject installed = new JSONObject(answers.get(0));
        assertEquals(0, installed.getInt("respCode"));
        // Nothing of the booster is installed under Robolectric, so the answer is false with
        // respCode 0.
        assertFalse(installed.getBoolean("isBoosterInstalled"));
        assertEquals(2, new JSONObject(answers.get(1)).getInt("respCode"));
    }

    @Test
    public void propsAreStringsAndFeaturesAreOneProps() {
        GamerInterface mgr = start();
        mgr.setPropInt("LEVEL", 3);
        assertEquals("3", mgr.getPropStr("LEVEL"));
        // A missing key reads as the empty string, not null, unless a default is passed.
        assertEquals("", mgr.getPropStr("NO_SUCH_KEY"));
        assertEquals("dflt", mgr.getPropStr("NO_SUCH_KEY", "dflt"));
        // JF_GAMEID holds g1, which is no number, so the default 7 comes back.
        assertEquals(7, mgr.getPropInt("JF_GAMEID", 7));
        mgr.setPropInt("FEATURE_X", 1);
        assertTrue(mgr.hasFeature("FEATURE_X"));
        SdkBase inner = mgr.getSdkInstMap().get("ngdetect");
        // Features are per instance: the inner channel has this one and the main does not, unlike
        // config props, which the inner channel reads through the main.
        assertTrue(inner.hasFeature("INNER_MODE_SECOND_CHANNEL"));
        assertFalse(mgr.hasFeature("INNER_MODE_SECOND_CHANNEL"));
        // Storing null clears the value, which then reads as the empty string.
        mgr.setPropStr("LEVEL", null);
        assertEquals("", mgr.getPropStr("LEVEL"));
        assertSame(mgr, SdkMgr.getInst());
    }
}
