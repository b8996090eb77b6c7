/*
 * Follows a game-auth link from a browser intent through AuthActivity to a logged-in player. start
 * clears the SDK singletons and drops SdkMgr, so each run begins like a newly started process. It
 * then starts an MpayServer and a FileServer on ports read from FreshStart.configPort; the
 * FileServer serves a protocol JSON whose text URL points back at itself. The tests accept the
 * protocol dialog, then work the login screen AuthActivity starts. Success is found by scanning
 * ShadowLog for the extendFunc line that carries openAuthLogin and the decoded request.
 */
package com.netease.mpay.oversea.auth2;

import static com.netease.mpay.oversea.MpayProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.netease.h75na.R;
import com.netease.h75na.server.FileServer;
import com.netease.h75na.server.MpayServer;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayProcess;
import com.netease.mpay.oversea.MpayScreenTest;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.ngplugin.proxy.ShadowWindowInflaterActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A game-auth link opening the app: the launch agreement, UniSDK's start and login, the request handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWindowInflaterActivity.class)
public class AuthActivityTest {
    /**
     * The manifest must map this path to AuthActivity; open asserts that before starting it.
     */
    private static final String LINK = "https://qr.scan-service.example/h75na/unisdk/login/game_auth";
    private final MpayServer accounts = new MpayServer();
    private final FileServer protocols = new FileServer();

    @Before
    public void start() throws Exception {
        MpayProcess.restart();
        FreshStart.dropSdkMgr(); // the link starts the app's process
        // The protocol manager keeps an activity between tests, so it is cleared before a new
        // AuthActivity registers.
        ProtocolManager.getInstance().setActivity(null);
        accounts.start(FreshStart.configPort("DOMAIN"));
        accounts.gameConfig = new JSONObject().put("account_type", new JSONObject().put("guest", new JSONObject().put("enable", true)));
        String base = protocols.start(FreshStart.configPort("protocol"));
        // FullTextBase64HttpsUrl points at /text/7 on the same server, which serves the agreement
        // text Base64-encoded.
        protocols.put("/protocol.json", ("{\"protocol\":{\"Id\":7,\"VersionId\":1,\"FullTextBase64HttpsUrl\":\"" + base + "/text/7\"}}").getBytes(StandardCharsets.UTF_8));
        protocols.put("/text/7", Base64.encode("<p>The game's rules apply.</p>".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    @After
    public void stop() {
        accounts.stop();
        protocols.stop();
    }

    /** the link as a browser hands it to the system, opened by the activity the manifest resolves it to */
    private static ActivityController<AuthActivity> open(String link) {
        // ACTION_VIEW with the BROWSABLE category is what a browser sends, so resolving it checks
        // the manifest's intent filter and not just the class.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(AuthActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(AuthActivity.class, intent).setup();
    }

    /** the login screen the activity started, as the system would start it */
    private static MpayActivity loginScreen(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        // The wait ends on either a handler or finishing, so a screen that closes at once does not
        // hang the test.
        await(() -> screen.getHandler() != null || screen.isFinishing());
        return screen;
    }

    /**
     * The request appears inside the logged JSON as a quoted string, so its quotes are escaped;
     * JSONObject.quote turns {"scene":"tv",...} into "{\"scene\":\"tv\",...}" to match that form.
     */
    private static boolean handedOn(String request) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("extendFunc: ") && log.msg.contains("\"openAuthLogin\"")
                && log.msg.contains(JSONObject.quote(request)));
    }

    @Test
    public void aColdLaunchShowsTheAgreementThenLogsInAndHandsTheRequestOn() throws Exception {
        String request = "{\"scene\":\"tv\",\"code\":\"k9\"}";
        // URL_SAFE Base64 replaces + and / so the encoded request can sit in the data query
        // parameter unchanged.
        AuthActivity auth = open(LINK + "?data=" + Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP)).get();
        await(ProtocolManager.getInstance()::isProtocolShowing);
        // The agreement is shown first on a cold launch, and the login screen starts only after it
        // is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.uni_p_accept_btn).performClick();

        MpayActivity screen = loginScreen(auth);
        List<String> titles = new ArrayList<>();
        List<View> buttons = MpayScreenTest.channels(screen.getWindow().getDecorView(), titles);
        MpayScreenTest.click(buttons.get(titles.indexOf("Guest")));
        // The guest tap starts one more screen from the login screen, and that screen performs the
        // login.
        loginScreen(screen);
        await(() -> handedOn(request));
        // Exactly one account is created, so the guest login ran once.
        assertEquals(1, accounts.users.size());
    }

    @Test
    public void aFailedLoginOffersToTryAgain() throws Exception {
        AuthActivity auth = open(LINK + "?data=" + Base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE)).get();
        await(ProtocolManager.getInstance()::isProtocolShowing);
        ShadowDialog.getLatestDialog().findViewById(R.id.uni_p_accept_btn).performClick();
        MpayActivity screen = loginScreen(auth);
        MpayScreenTest.click(screen.findViewById(com.netease.mpay.oversea.R.id.netease_mpay_oversea__close)); // the player leaves the login screen
        // The retry dialog is recognized by its negative button, which it has and other dialogs do
        // not.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ntunisdk_scanner_alert_btn_negative) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        MpayScreenTest.click(retry.findViewById(R.id.ntunisdk_scanner_alert_btn_negative));
        // Tapping it restarts the login screen from the auth activity, and loginScreen fails if
        // nothing was started.
        loginScreen(auth);
    }

    @Test
    public void aLinkWithoutItsRequestClosesTheScreen() {
        // With no data parameter, AuthActivity finishes during setup.
        assertTrue(open(LINK).get().isFinishing());
    }
}
