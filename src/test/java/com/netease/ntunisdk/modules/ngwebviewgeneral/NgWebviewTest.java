package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.Windows;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The in-game web view as the game drives it through the "ngwebview" channel. */
@RunWith(RobolectricTestRunner.class)
public class NgWebviewTest {
    private final List<JSONObject> toGame = new ArrayList<>();

    private SdkBase start(Activity activity) throws Exception {
        SdkBase mgr = (SdkBase) FreshStart.sdkMgr(activity);
        mgr.setExtendFuncListener(json -> {
            try {
                toGame.add(new JSONObject(json));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 0);
        return mgr;
    }



    private List<String> methodIds() {
        List<String> ids = new ArrayList<>();
        for (JSONObject json : toGame) {
            ids.add(json.optString("methodId"));
        }
        return ids;
    }

    @Test
    public void opensTalksToThePageAndCloses() throws Exception {
        Activity activity = FreshStart.activity();
        SdkBase mgr = start(activity);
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
        assertEquals("i1", message.getString("callback_id"));
        assertEquals("v", message.getJSONObject("reqData").getString("k"));

        // the game answers the page
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewCallbackToWeb\",\"channel\":\"ngwebview\",\"callback_id\":\"i1\",\"result\":\"ok\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().startsWith("window.UniSDKNativeCallback(\"i1\""));

        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewClose\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(gameWindows, Windows.of(activity).size());
        assertTrue(methodIds().toString(), methodIds().contains("NGWebViewClose"));
    }

    @Test
    public void opensAsAScreenOfItsOwnAndReportsTheClose() throws Exception {
        Activity activity = FreshStart.activity();
        SdkBase mgr = start(activity);
        mgr.ntExtendFunc("{\"methodId\":\"NGWebViewOpenURL\",\"URLString\":\"https://page.example/b\",\"isFloatView\":\"0\",\"width\":600,\"height\":400}");
        ShadowLooper.idleMainLooper();
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NgWebviewActivity.class.getName(), started.getComponent().getClassName());

        // the settings cross to the screen as a Parcel
        android.os.Parcel parcel = android.os.Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.content.Intent copy = android.content.Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(getClass().getClassLoader());
        org.robolectric.android.controller.ActivityController<NgWebviewActivity> screen =
                org.robolectric.Robolectric.buildActivity(NgWebviewActivity.class, copy).setup();
        com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig config = copy.getParcelableExtra("webviewParams");
        assertEquals(600, config.getWidth());
        assertEquals("https://page.example/b", config.getUrl());
        List<String> loaded = new ArrayList<>();
        for (View window : Windows.of(screen.get())) {
            WebView page = Windows.webView(window);
            loaded.add(page == null ? null : shadowOf(page).getLastLoadedUrl());
        }
        assertTrue(loaded.toString(), loaded.contains("https://page.example/b"));

        screen.get().closeWebview("ntExtendFunc");
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().isFinishing());
        assertEquals(NgWebviewActivity.RESULT_CLOSED, shadowOf(screen.get()).getResultCode());
        assertTrue(shadowOf(screen.get()).getResultIntent().getBooleanExtra("closeWebviewSuccess", false));
    }
}
