/*
 * Robolectric tests of the GM bridge, driven only through the SDK manager's ntExtendFunc JSON
 * calls. The listener registered in start records every message the plugin sends back to the game
 * in toGame. Each test then polls: waitFor drains the main looper until a message with a given
 * methodId arrives, waitForStart waits until the activity has started another one, and Windows
 * inspects the windows added over the game. GmSettings.IS_HAS_START_UP is static and is reset
 * before the SDK manager is created, so a value left by an earlier test does not carry over.
 */
package com.netease.unisdk.gmbridge5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.Windows;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.unisdk.dctool.DCToolPlugin;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The GM pages as the game opens them through Sdkgmbridge. */
@RunWith(RobolectricTestRunner.class)
public class GmBridgeTest {
    private final List<String> toGame = new ArrayList<>();
    private Activity activity;
    private SdkBase mgr;

    @Before
    public void start() throws Exception {
        GmSettings.IS_HAS_START_UP = false;
        activity = FreshStart.activity();
        mgr = (SdkBase) FreshStart.sdkMgr(activity);
        // Every JSON message the plugin sends to the game is appended here for waitFor to scan.
        mgr.setExtendFuncListener(json -> toGame.add(json), 0);
    }

    private void waitFor(String methodId) throws Exception {
        // Runs up to 100 rounds of 20 ms, about two seconds. Each round scans all messages
        // received so far, so a message that has already arrived returns on the first pass.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (String json : toGame) {
                if (methodId.equals(new JSONObject(json).optString("methodId"))) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(methodId + " never reached the game: " + toGame);
    }

    private Intent waitForStart() throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity consumes the intent it returns, so each started page is
            // handed out once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no page was started");
    }



    @Test
    public void asksTheGameForATokenThenOpensThePage() throws Exception {
        // The role id is set first because the page URL built later carries role_id=r1. Opening
        // the page makes the bridge ask the game for a token with genToken and wait.
        mgr.ntExtendFunc("{\"methodId\":\"ntSetRoleId\",\"roleId\":\"r1\"}");
        mgr.ntExtendFunc("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"faq\",\"isOpenGMBridgeByNGWebView\":\"0\"}");
        waitFor("genToken");

        // The response is a JSON string inside the JSON, hence the double escaping. Its url gets
        // role_id and then refer appended, which gives the URL checked below.
        mgr.ntExtendFunc("{\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"{\\\"url\\\":\\\"https://gm.example/page?token=t1\\\"}\"}");
        Intent page = waitForStart();
        assertEquals(GMWebviewActivity.class.getName(), page.getComponent().getClassName());
        String url = "https://gm.example/page?token=t1&role_id=r1&refer=faq";
        assertEquals(url, page.getStringExtra("GM_WEBVIEW_URL"));

        // Building the page activity from the started intent checks that its WebView loads exactly
        // the URL that was passed in.
        GMWebviewActivity gm = Robolectric.buildActivity(GMWebviewActivity.class, page).setup().get();
        assertEquals(url, shadowOf(Windows.webView(gm.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void opensAnAddressInTheInGameWebView() throws Exception {
        // Windows are counted before the call, so the page is the window at index gameWindows, the
        // first one added after the game's own. A refer that is a full address opens in this
        // in-game WebView, not in a new activity.
        int gameWindows = Windows.of(activity).size();
        mgr.ntExtendFunc("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"https://gm.example/notice\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(gameWindows + 1, Windows.of(activity).size());
        WebView page = Windows.webView(Windows.of(activity).get(gameWindows));
        assertEquals("https://gm.example/notice", shadowOf(page).getLastLoadedUrl());
        // the game calls the page's script through the bridge
        mgr.ntExtendFunc("{\"methodId\":\"gmbridge_call_js\",\"params\":\"{\\\"unread\\\":2}\"}");
        ShadowLooper.idleMainLooper();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // Only the bridge function name and the params key have to appear; the exact script text
        // is not fixed.
        assertTrue(js, js.contains("gmsdk.gmbridge_call_js") && js.contains("unread"));
    }

    @Test
    public void floatButtonShowsUnreadMessages() throws Exception {
        int gameWindows = Windows.of(activity).size();
        mgr.ntExtendFunc("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":true}");
        ShadowLooper.idleMainLooper();
        assertEquals(gameWindows + 1, Windows.of(activity).size());
        // The float button is one added window whose second child is the red dot, which stays
        // hidden until a message arrives.
        View redDot = ((ViewGroup) Windows.of(activity).get(gameWindows)).getChildAt(1);
        assertEquals(View.GONE, redDot.getVisibility());

        // One entry in msgs is enough to show the dot.
        mgr.ntExtendFunc("{\"methodId\":\"ntReceiveMessage\",\"message\":\"{\\\"msgs\\\":[{\\\"menu_id\\\":\\\"m1\\\"}]}\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, redDot.getVisibility());

        // Hiding the button removes its window, so the count goes back to the game's own.
        mgr.ntExtendFunc("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":false}");
        ShadowLooper.idleMainLooper();
        assertEquals(gameWindows, Windows.of(activity).size());
    }

    @Test
    public void dcToolReportsItsUploadId() {
        // DCToolPlugin is run as an activity. The test passes if any DCTOOL log line reports an
        // uploadId and is longer than 30 characters; the prefix is 27 characters, so the id must
        // have at least 4.
        Robolectric.buildActivity(DCToolPlugin.class).setup();
        ShadowLooper.idleMainLooper();
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DCTOOL")) {
            // The |= keeps reported true once any item matches.
            reported |= item.msg.startsWith("DCToolPlugin get uploadId: ") && item.msg.length() > 30;
        }
        assertTrue(reported);
    }
}
