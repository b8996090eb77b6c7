/*
 * Checks that WebRtcAudioRouting tells the engine when the app moves between foreground and
 * background. The shadow records each event sent to the engine as a long array. The first value
 * matches the handle given to the constructor (42 here). A started activity should produce {42, 5,
 * 0} and a stopped one {42, 5, 1}.
 */
package com.netease.cc.org.webrtc.voiceengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.cc", shadows = ShadowWebRtcAudioRouting.class)
public class WebRtcAudioRoutingTest {
    /**
     * Arrays.equals compares length and every element, so only an event identical to the expected
     * one counts.
     */
    private static boolean sent(long... event) {
        return ShadowWebRtcAudioRouting.events.stream().anyMatch(e -> java.util.Arrays.equals(e, event));
    }

    @Test
    public void tellsTheEngineWhenTheAppGoesToTheBackground() throws Exception {
        // the manifest's provider hooks the activity lifecycle; a device creates it at the app's start, Robolectric on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.netease.h75na.WebRtcAudioContentProvider");
        WebRtcAudioRouting routing = new WebRtcAudioRouting(RuntimeEnvironment.getApplication(), 42L);
        routing.init();
        // Waits up to 5 seconds (100 × 50 ms) for init's first event, then a further 200 ms before
        // the activity lifecycle is driven.
        for (int i = 0; i < 100 && ShadowWebRtcAudioRouting.events.isEmpty(); i++) Thread.sleep(50);
        Thread.sleep(200);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(sent(42, 5, 0));
        activity.pause().stop();
        assertTrue(sent(42, 5, 1));
        routing.dispose();
    }
}
