/*
 * Drives the in-game web view through the started game's extendFunc bus and checks the window
 * manager's views, the WebView shadow's loaded URLs and scripts, started intents and the messages
 * sent to the game. start clears the static page field and builds the game with FreshStart.game,
 * so each test begins with no page and a new SdkMgr. A page opens as a window added after the
 * game's own, or, with isFloatView 0, as NgWebviewActivity, which openScreen starts from a
 * parcelled copy of the game's intent.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netease.game.ShadowNativeActivity;
import com.netease.messiah.ShadowDump;
import com.netease.messiah.ShadowPlatform;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.Windows;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The in-game web view as the started game drives it through the "ngwebview" channel. Never destroys the game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.game", "com.netease.messiah"},
        shadows = {ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class})
public class NgWebviewTest {
    // Every message to the game, parsed; the listener turns a parse failure into an unchecked
    // exception, so a non-JSON message fails the test.
    private final List<JSONObject> toGame = new ArrayList<>();
    private Activity activity;
    private SdkBase mgr;

    @Before
    public void start() throws Exception {
        java.lang.reflect.Field webView = NgWebView.class.getDeclaredField("ngwebview"); // a new process: no page open
        webView.setAccessible(true);
        webView.set(null, null);
        // FreshStart.game also clears SdkMgr's instance before setting up the launcher, so the
        // channels are built with this activity.
        activity = FreshStart.game();
        mgr = (SdkBase) SdkMgr.getInst();
        mgr.setExtendFuncListener(json -> {
            try {
                toGame.add(new JSONObject(json));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 0);
    }

    // Each message's methodId in arrival order, the empty string where it has none.
    private List<String> methodIds() {
        List<String> ids = new ArrayList<>();
        for (JSONObject json : toGame) {
            ids.add(json.optString("methodId"));
        }
        return ids;
    }

    @Test
    public void opensTalksToThePageAndCloses() throws Exception {
        // The game's own windows; the page's window is expected right after them, at this index.
        int gameWindows = Windows.of(activity).size();

        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewOpenURL\",\"URLString\":\"https://page.example/a\",\"webviewCtx\":\"c1\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(gameWindows + 1, Windows.of(activity).size());
        WebView page = Windows.webView(Windows.of(activity).get(gameWindows));
        assertEquals("https://page.example/a", shadowOf(page).getLastLoadedUrl());

        // the page's message for the game, by the JS bridge
        NgWebviewProxy2.getInstance().postMsgToNative("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"k\":\"v\"},\"identifier\":\"i1\"}");
        ShadowLooper.idleMainLooper();
        JSONObject message = toGame.get(toGame.size() - 1);
        assertEquals("ngwebview_notify_native", message.getString("methodId"));
        // The bridge's identifier reaches the game as callback_id, which the game's answer names
        // so the page's callback is found.
        assertEquals("i1", message.getString("callback_id"));
        assertEquals("v", message.getJSONObject("reqData").getString("k"));

        // the game answers the page
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewCallbackToWeb\",\"channel\":\"ngwebview\",\"callback_id\":\"i1\",\"result\":\"ok\"}");
        ShadowLooper.idleMainLooper();
        // The answer reaches the page as a call of window.UniSDKNativeCallback with the id first;
        // only that prefix is checked, and the script itself is the failure message.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().startsWith("window.UniSDKNativeCallback(\"i1\""));

        // the game's other commands: another page, a script, hidden and shown, moved and sized
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewLoadNewUrl\",\"url\":\"https://page.example/c\"}");
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewExecuteJSText\",\"JSText\":\"score(7)\"}");
        // One idle runs both commands, in the order sent.
        ShadowLooper.idleMainLooper();
        assertEquals("https://page.example/c", shadowOf(page).getLastLoadedUrl());
        assertEquals("score(7)", shadowOf(page).getLastEvaluatedJavascript());
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewControl\",\"action\":\"hidden\"}");
        ShadowLooper.idleMainLooper();
        // hidden removes the page's window, leaving only the game's.
        assertEquals(gameWindows, Windows.of(activity).size());
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewControl\",\"action\":\"show\"}");
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewUpdateSizeAndLocation\",\"location\":\"30,40\",\"size\":\"500,300\"}");
        ShadowLooper.idleMainLooper();
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) Windows.of(activity).get(gameWindows).getLayoutParams();
        // location 30,40 becomes x and y, and size 500,300 becomes width and height of the shown
        // window's layout params.
        assertEquals(List.of(30, 40, 500, 300), List.of(placed.x, placed.y, placed.width, placed.height));

        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
        ShadowLooper.idleMainLooper();
        // Close removes the window and tells the game so with an NGWebViewClose message; the list
        // of ids is the failure message.
        assertEquals(gameWindows, Windows.of(activity).size());
        assertTrue(methodIds().toString(), methodIds().contains("NGWebViewClose"));
    }

    /** the page's own screen, started as the system would from the game's request (its settings cross as a Parcel) */
    private ActivityController<NgWebviewActivity> openScreen(String url) {
        // isFloatView 0 asks for a screen of the page's own, 600 by 400.
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewOpenURL\",\"URLString\":\"" + url + "\",\"isFloatView\":\"0\",\"width\":600,\"height\":400}");
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NgWebviewActivity.class.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy is read from its start.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy's extras need the test's class loader before getParcelableExtra can build the
        // WebViewConfig.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        return Robolectric.buildActivity(NgWebviewActivity.class, copy).setup();
    }

    @Test
    public void opensAsAScreenOfItsOwnAndAgainOnceClosed() throws Exception {
        ActivityController<NgWebviewActivity> screen = openScreen("https://page.example/b");
        // The width from the open command survives the parcel round trip.
        assertEquals(600, ((WebViewConfig) screen.getIntent().getParcelableExtra("webviewParams")).getWidth());
        List<String> loaded = new ArrayList<>();
        for (View window : Windows.of(screen.get())) {
            WebView page = Windows.webView(window);
            // null marks a window with no web view; the whole list is the failure message.
            loaded.add(page == null ? null : shadowOf(page).getLastLoadedUrl());
        }
        assertTrue(loaded.toString(), loaded.contains("https://page.example/b"));

        // a second page waits while the first is open
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewOpenURL\",\"URLString\":\"https://page.example/x\",\"isFloatView\":\"0\"}");
        ShadowLooper.idleMainLooper();
        // No activity is started for it while the first screen is open.
        assertNull(shadowOf(activity).getNextStartedActivity());

        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
        ShadowLooper.idleMainLooper();
        // Close finishes the screen.
        assertTrue(screen.get().isFinishing());
        // Hands the screen's result back to the game as the system would, then tears the screen
        // down; the next open must start a new screen.
        shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
        openScreen("https://page.example/b2");
    }

    @Test
    public void anEmptyAddressLeavesTheNextPageFreeToOpen() throws Exception {
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewOpenURL\",\"URLString\":\"\",\"isFloatView\":\"0\"}");
        ShadowLooper.idleMainLooper();
        // An empty address starts no screen, and the open after it must still start one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        openScreen("https://page.example/d");
    }
}
