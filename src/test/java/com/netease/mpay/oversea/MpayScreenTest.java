package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.netease.h75na.server.MpayServer;
import com.netease.ntunisdk.ngplugin.proxy.ShadowWindowInflaterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The login SDK's screens as MpayOverseaApi opens them, against the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWindowInflaterActivity.class)
public class MpayScreenTest {
    private static final String GAME = "h75na";
    private final MpayServer server = new MpayServer();
    private final List<String> events = new ArrayList<>();
    private FragmentActivity game;
    private MpayOverseaApi api;

    private final MpayLoginCallback callback = new MpayLoginCallback() {
        public void onLoginSuccess(User user) { events.add("success " + user.uid); }
        public void onFailure(int code, String message, int type) { events.add("failure " + code); }
        public void onUserLogout() { events.add("logout"); }
        public void onDialogFinish(User user) { events.add("dialog"); }
        public void onFinish(String message) { events.add("finish " + message); }
    };

    @Before
    public void start() throws Exception {
        MpayProcess.restart();
        String host = server.start();
        server.gameConfig = new JSONObject()
                .put("account_type", new JSONObject().put("guest", new JSONObject().put("enable", true))
                        .put("google", new JSONObject().put("enable", true).put("api_type", "sign in"))
                        .put("nt_email", new JSONObject().put("enable", true)));
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        api = new MpayOverseaApi(game, "udid-1", new GameConfig(GAME, "netease", host, GameLanguage.EN, false));
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private MpayActivity open() throws Exception {
        return open(game);
    }

    /** the screen the activity started last, started as the system would */
    private MpayActivity open(android.app.Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        await(() -> screen.getHandler() != null || screen.isFinishing());
        return screen;
    }

    /** a tap, after the screens' double-tap guard has let the last one pass */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    /** the login screen's channel buttons, by their titles */
    static List<View> channels(View root, List<String> titles) {
        List<View> found = new ArrayList<>();
        ViewGroup content = root.findViewById(R.id.netease_mpay_oversea__content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View item = content.getChildAt(i);
            found.add(item);
            titles.add(((android.widget.TextView) item.findViewById(R.id.netease_mpay_oversea__channel_text)).getText().toString());
        }
        return found;
    }

    @Test
    public void theLoginScreenOpensWithItsChannelsAndAGuestLogsIn() throws Exception {
        api.login(callback);
        MpayActivity screen = open();
        List<String> titles = new ArrayList<>();
        List<View> buttons = channels(screen.getWindow().getDecorView(), titles);
        assertEquals(Arrays.asList("Guest", "Hydra email"), titles);

        click(buttons.get(titles.indexOf(screen.getString(R.string.netease_mpay_oversea__guest))));
        open(screen);
        await(() -> !events.isEmpty());
        String uid = server.users.keySet().iterator().next();
        assertEquals(Arrays.asList("success " + uid), events);
        assertEquals(uid, api.getCurrentUser().uid);
    }
}
