/*
 * Starts the game with a fresh login SDK whose account server is a local MpayServer, then walks
 * the login and user-centre screens only by dispatched touches. Each step follows one pattern:
 * open catches and drives the activity the last action started, screen lets its frames run and
 * checks every shown view with usable, and touch taps a view found by its text or id. hit repeats
 * the window's own hit test, so usable can tell when a control is covered by another view. logins
 * collects login listener calls, so the walk waits for the guest login before it opens the user
 * centre.
 */
package com.netease.game;

import static com.netease.mpay.oversea.MpayProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.h75na.server.MpayServer;
import com.netease.messiah.ShadowDump;
import com.netease.messiah.ShadowPlatform;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayProcess;
import com.netease.mpay.oversea.R;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.proxy.ShadowWindowInflaterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login SDK's screens on a phone of 360 by 740 dp, laid out and drawn for real, walked by touch from the game's
 * start: each control a screen shows has a size, lies on the screen and is the one a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", instrumentedPackages = {"com.netease.game", "com.netease.messiah"},
        shadows = {ShadowWindowInflaterActivity.class, ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class})
public class ScreenWalkTest {
    // Started in start on the port FreshStart gives for "DOMAIN"; its gameConfig is set after
    // start and before any screen opens.
    private final MpayServer server = new MpayServer();
    // Each login listener call adds its value here; the test only waits until the list is no
    // longer empty.
    private final List<Integer> logins = new ArrayList<>();
    private Activity game;
    private GamerInterface mgr;

    @Before
    public void start() throws Exception {
        MpayProcess.restart();
        game = FreshStart.game();
        mgr = SdkMgr.getInst();
        // Registered before any login, so the guest login's result lands in logins.
        mgr.setLoginListener(logins::add, 1);
        server.start(FreshStart.configPort("DOMAIN"));
        // Enables the guest, facebook and nt_email account types, so the login screen offers these
        // channels; the walk uses guest, and later the email entry in the bind tab.
        server.gameConfig = new JSONObject().put("account_type", new JSONObject()
                .put("guest", new JSONObject().put("enable", true))
                .put("facebook", new JSONObject().put("enable", true))
                .put("nt_email", new JSONObject().put("enable", true)));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** the login SDK's screen the activity started, started and shown as the system would */
    private MpayActivity open(Activity from) throws Exception {
        // getNextStartedActivity takes the intent that from last started; setup and visible attach
        // a window, so views are measured, laid out and placed on screen before they are checked.
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        // A screen that finishes at once also ends the wait, as the one opened after the guest tap
        // may.
        await(() -> screen.getHandler() != null || screen.isFinishing());
        return screen;
    }

    private static int[] at(View view) {
        int[] at = new int[2];
        // at[0] is the left edge and at[1] the top edge, in screen pixels.
        view.getLocationOnScreen(at);
        return at;
    }

    /** the topmost view under the point that takes a touch, as the window hands it down */
    private static View hit(View view, int x, int y) {
        int[] at = at(view);
        // The bounds are half-open: a view at x 10 with width 100 takes x from 10 to 109, so x 110
        // misses it.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        // Children are tried from last to first because later children draw on top, and the first
        // hit wins; for a plain view i starts at -1 and the loop is skipped.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = hit(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) {
                return found;
            }
        }
        // When no child under the point takes it, a view that is not clickable returns null, so
        // the search falls back to the nearest clickable ancestor.
        return view.isClickable() ? view : null;
    }

    /** each control and text the screen shows: not 0 px, on the screen, and (a control) reached by a touch at its centre */
    private static void usable(View view, View root) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Views without a positive id are named by their class in the failure message.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        // Controls are views with click listeners and edit texts; a text view with non-empty text
        // only gets the size and on-screen checks.
        boolean control = view.hasOnClickListeners() || view instanceof EditText;
        if (control || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] at = at(view);
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            // The root is the decor view, so its width and height are the window's, with its
            // corner taken as 0, 0.
            assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
            if (control) {
                // The centre uses integer division: a control at x 10 with width 101 is touched at
                // x 60.
                assertEquals(name + " is not reached by a touch", view, hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2));
            }
        }
        // The walk goes on below a control as well, so nested controls are checked too.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            usable(((ViewGroup) view).getChildAt(i), root);
        }
    }

    /** the screen once its frames are drawn, checked */
    private static View screen(Activity screen) {
        // Idling 100 ms runs posted layout and animation work before the views are measured.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = screen.getWindow().getDecorView();
        usable(root, root);
        return root;
    }

    /** a finger down and up at the view's centre, after the screens' double-tap guard */
    private static void touch(View view) {
        assertNotNull(view);
        // The one-second idle lets the guard's time since the last tap pass.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] at = at(view);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // The events go to the root so they travel down the whole hierarchy as a finger's would;
        // down and up 50 ms apart make a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click work posted by the up event.
        ShadowLooper.idleMainLooper();
    }

    // Depth-first search, last child first, for a TextView (buttons included) whose text equals
    // text exactly; null when none matches, which touch then rejects.
    private static View titled(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = titled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theLoginAndUserCenterScreensAreWalkedByTouch() throws Exception {
        // The tab order fixes the indexes used below: child 1 is Switch and child 2 is Bind.
        server.userCenterTabs = new JSONArray()
                .put(new JSONObject().put("key", "home").put("text", "Account"))
                .put(new JSONObject().put("key", "switch").put("text", "Switch"))
                .put(new JSONObject().put("key", "bind").put("text", "Bind"));
        mgr.ntLogin();
        MpayActivity login = open(game);
        View root = screen(login);
        // The "more" channel entry shows the further channels, guest among them; the root is read
        // again because the screen changed.
        touch(titled(root, login.getString(R.string.netease_mpay_oversea__login_channel_more)));
        root = screen(login);
        touch(titled(root, login.getString(R.string.netease_mpay_oversea__guest)));
        // The guest tap starts another SDK activity, which has to be driven before the login can
        // complete.
        open(login);
        await(() -> !logins.isEmpty());

        mgr.ntOpenManager();
        MpayActivity center = open(game);
        screen(center);
        ViewGroup tabs = center.findViewById(R.id.netease_mpay_oversea__uc_navigation_bar);
        touch(tabs.getChildAt(1));
        screen(center);
        // The Switch tab shows the login channel list.
        assertNotNull(center.findViewById(R.id.netease_mpay_oversea__login_channel_list));
        touch(tabs.getChildAt(2));
        // The Bind tab's list appears later, so the wait covers both its creation and its being
        // shown.
        await(() -> center.findViewById(R.id.netease_mpay_oversea__unbind_list) != null
                && center.findViewById(R.id.netease_mpay_oversea__unbind_list).isShown());
        root = screen(center);
        // The email entry leads to the email page, whose register link opens the page titled with
        // the register email string.
        touch(titled(root, center.getString(R.string.netease_mpay_oversea__hydra_email)));
        screen(center);
        touch(center.findViewById(R.id.netease_mpay_oversea__hydra_email_register));
        screen(center);
        assertEquals(center.getString(R.string.netease_mpay_oversea__register_email_title),
                ((TextView) center.findViewById(R.id.netease_mpay_oversea__title_bar_title)).getText().toString());
    }
}
