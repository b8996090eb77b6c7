/*
 * Drives the main login channel end to end through SdkMgr under Robolectric, against a local
 * MpayServer started on the port the config names under DOMAIN. Each test first shapes the server
 * (gameConfig, userCenterTabs, kidProtectConfigs, passwords), then acts as the game would. Game
 * calls start MpayActivity screens; openScreen builds the next started activity as the system
 * would, and await polls until a listener list or the server's recorded state shows the outcome.
 * Login, logout and extend-function callbacks collect into per-test lists. Helpers chain into
 * flows: guestLogin precedes nearly every test, openBindCenter and providerSignsIn build on
 * openScreen, and tap and submit drive list rows and form pages.
 */
package com.netease.ntunisdk;

import static com.netease.mpay.oversea.MpayProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import com.netease.game.ShadowNativeActivity;
import com.netease.h75na.server.MCountServer;
import com.netease.h75na.server.MpayServer;
import com.netease.messiah.ShadowDump;
import com.netease.messiah.ShadowPlatform;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayProcess;
import com.netease.mpay.oversea.MpayScreenTest;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.proxy.ShadowWindowInflaterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main channel netease_global as the game reaches it through SdkMgr, with the login SDK against its server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.game", "com.netease.messiah"},
        shadows = {ShadowWindowInflaterActivity.class, ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class})
public class NeteaseGlobalTest {
    // Created with each test instance, started in start and stopped in stop; tests read its users,
    // paths, mailedCodes and roles to see what the SDK actually sent.
    private final MpayServer server = new MpayServer();
    // Codes passed to the login listener; tests assert the whole sequence, such as [0] after one
    // login or [0, 13] after a bind.
    private final List<Integer> logins = new ArrayList<>();
    private final List<Integer> logouts = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private Activity game;
    private String host;
    private GamerInterface mgr;
    // Kept so a test can drive the last screen through its remaining lifecycle, as the
    // device-recovery test does when it destroys the login screen.
    private ActivityController<MpayActivity> lastScreen;

    @Before
    public void start() throws Exception {
        // Resets the login SDK's process-wide state before the game is created, so nothing carries
        // over from the previous test.
        MpayProcess.restart();
        // A fixed device id, which the device-recovery test needs to be the same before and after
        // its data is cleared.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // the device's
        game = FreshStart.game();
        mgr = SdkMgr.getInst();
        // start returns the server's base URL, which the migrate-code test expects at the front of
        // the loaded page URL.
        host = server.start(FreshStart.configPort("DOMAIN"));
        // By default only guest accounts are enabled; tests add facebook or nt_email entries under
        // account_type to have those listed.
        server.gameConfig = new JSONObject().put("account_type",
                new JSONObject().put("guest", new JSONObject().put("enable", true)));
        mgr.setLoginListener(logins::add, 1);
        mgr.setLogoutListener(logouts::add, 1);
        mgr.setExtendFuncListener(answers::add, 1);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** the login SDK's screen the game's activity started, started as the system would */
    private MpayActivity openScreen(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once; a null intent means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        lastScreen = Robolectric.buildActivity(MpayActivity.class, intent);
        // setup runs create, start and resume. The wait ends either when the screen has a handler
        // or when it has already finished, since a provider screen may finish straight away.
        MpayActivity screen = lastScreen.setup().get();
        await(() -> screen.getHandler() != null || screen.isFinishing());
        return screen;
    }

    private MpayServer.User guestLogin() throws Exception {
        mgr.setPropInt("LOGIN_TYPE", 4);
        mgr.ntLogin();
        openScreen(game);
        await(() -> !logins.isEmpty());
        // Returns the server's first user; this is only meaningful while the server holds the
        // single account this login made.
        return server.users.values().iterator().next();
    }

    /** the provider's screen the user center started signs in and finishes; the system hands its result back */
    private void providerSignsIn(MpayActivity userCenter) throws Exception {
        // The provider screen was started by the user center, not by the game, so it is taken from
        // the user center's started intents.
        MpayActivity provider = openScreen(userCenter);
        // The wait lets the provider set its result before that result is handed back to the user
        // center.
        await(provider::isFinishing);
        shadowOf(userCenter).receiveResult(provider.getIntent(), shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
    }

    /** the game's guest bind: the user center's bind tab, with the channels not bound yet */
    private MpayActivity openBindCenter() throws Exception {
        // Only the bind tab is configured, so the user center opens on the unbound-channel list.
        server.userCenterTabs = new JSONArray().put(new JSONObject().put("key", "bind").put("text", "Bind"));
        ((SdkBase) mgr).guestBind();
        MpayActivity screen = openScreen(game);
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__unbind_list) != null);
        return screen;
    }

    /** taps the list's item (or its title, where the title takes the tap) with the title, as it is laid out */
    private static void tap(RecyclerView list, int titleId, String title) throws InterruptedException {
        // Items arrive asynchronously, so the helper waits until the adapter has at least one.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a freshly created and bound holder instead of a laid-out child,
            // so rows outside the visible area can still be matched. If no title matches, the
            // helper throws AssertionError.
            RecyclerView.ViewHolder item = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(item, i);
            TextView label = item.itemView.findViewById(titleId);
            if (title.equals(label.getText().toString())) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the screens' double-tap guard
                // Clicks the label if it has its own listener, and otherwise the whole row.
                assertTrue((label.hasOnClickListeners() ? label : item.itemView).performClick());
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    // The list is cleared before sending, so answers.get(0) is this call's reply and not an
    // earlier one.
    private JSONObject ask(String methodId) throws Exception {
        answers.clear();
        mgr.ntExtendFunc(new JSONObject().put("methodId", methodId).toString());
        await(() -> !answers.isEmpty());
        return new JSONObject(answers.get(0));
    }

    @Test
    public void aGuestLogsInFromTheGameIsAskedForAndLogsOut() throws Exception {
        // Before any login the SDK reports false; after guestLogin the same query returns true.
        assertEquals(false, ask("shouldAutoLogin").getBoolean("result"));
        MpayServer.User user = guestLogin();
        assertEquals(List.of(0), logins);
        assertEquals(user.id, mgr.getPropStr("UIN"));
        assertEquals(user.token, mgr.getPropStr("SESSION"));
        assertEquals(1, mgr.getPropInt("LOGIN_STAT", 0));

        JSONObject current = ask("getCurrentUser");
        assertTrue(current.getBoolean("result"));
        assertEquals(user.id, current.getString("uid"));
        assertEquals(true, ask("shouldAutoLogin").getBoolean("result"));
        assertEquals("guest", ask("getLastLoginType").getString("result"));

        mgr.ntLogout();
        // Checked without await, because the logout callback has already arrived by the time
        // ntLogout returns.
        assertEquals(List.of(0), logouts);
        assertEquals("", mgr.getPropStr("UIN"));
        assertEquals("", mgr.getPropStr("SESSION"));
    }

    @Test
    public void theLoginSdksTrackerFetchesItsConfigAndUploadsItsEvents() throws Exception {
        MCountServer analysis = new MCountServer(); // where the app's config names the analysis and client-log hosts
        analysis.start(FreshStart.configPort("CHANNEL_ANALYSIS_HOST"));
        try {
            // The process and game are restarted after the analysis server is up, so the tracker's
            // startup config fetch reaches that server.
            MpayProcess.restart();
            game = FreshStart.game();
            mgr = SdkMgr.getInst();
            await(() -> analysis.configRequests > 0);
            guestLogin();
            // Waits until some uploaded batch body mentions api_entry, which shows that events
            // from the login were sent.
            await(() -> analysis.batches.stream().anyMatch(b -> b.body.contains("api_entry")));
        } finally {
            analysis.stop();
        }
    }

    @Test
    public void theGamesRoleIsUploadedForTheLoggedInUser() throws Exception {
        MpayServer.User user = guestLogin();
        // The role is stored on the server under USERINFO_UID, which is why the test waits for
        // that key.
        mgr.setPropStr("USERINFO_UID", "r-42");
        mgr.setPropStr("USERINFO_NAME", "Kestrel");
        mgr.setPropStr("USERINFO_HOSTNAME", "Asia-1");
        mgr.ntUpLoadUserInfo();
        await(() -> user.roles.containsKey("r-42"));
        assertEquals("Kestrel", user.roles.get("r-42").getString("nickname"));
        assertEquals("Asia-1", user.roles.get("r-42").getString("host_name"));
    }

    /** the app's data cleared, as the system's settings do: the files and the preferences go, the device stays */
    private void clearData() throws Exception {
        // Clearing preferences through the editor also empties the copies the process holds in
        // memory, which deleting the xml files alone would leave behind.
        File data = game.getDataDir();
        File[] prefs = new File(data, "shared_prefs").listFiles();
        for (int i = 0; prefs != null && i < prefs.length; i++) {
            String name = prefs[i].getName().replaceAll("\\.xml$", "");
            game.getSharedPreferences(name, 0).edit().clear().commit();
        }
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(data.toPath())) {
            // Sorting paths in reverse puts children before their parents, so each directory is
            // already empty when it is deleted; the data directory itself goes last.
            files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void theDevicesGuestIsBackedUpAndComesBackAfterTheDataIsCleared() throws Exception {
        // Enables device recovery with an account list capped at 5 entries.
        server.gameConfig.put("login_config", new JSONObject().put("need_device_recovery", 1).put("recovery_account_list", 1).put("recovery_account_cnt", 5));
        MpayServer.User guest = guestLogin();
        lastScreen.pause().stop().destroy(); // the login screen closes
        // The backup upload happens only after the login screen closes; it is awaited so the
        // server holds it before the data is wiped.
        await(() -> server.paths.contains("/api/devices/daud"));

        clearData();
        MpayProcess.restart();
        game = FreshStart.game();
        mgr = SdkMgr.getInst();
        logins.clear();
        mgr.ntLogin(); // the login screen: the device's guest, restored, logs in
        openScreen(game);
        await(() -> !logins.isEmpty());
        assertEquals(List.of(0), logins);
        assertEquals(guest.id, mgr.getPropStr("UIN"));
        // A single server user shows that the restored guest was reused and no new account was
        // created.
        assertEquals(1, server.users.size());
    }

    @Test
    public void theUserCenterOpensWithTheAccount() throws Exception {
        // Two tabs are configured; the account tab is expected to show the guest's nickname and
        // display id.
        server.userCenterTabs = new JSONArray()
                .put(new JSONObject().put("key", "home").put("text", "Account"))
                .put(new JSONObject().put("key", "switch").put("text", "Switch"));
        MpayServer.User user = guestLogin();
        mgr.ntOpenManager();
        MpayActivity screen = openScreen(game);
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__nickname) != null
                && "Guest".equals(((TextView) screen.findViewById(R.id.netease_mpay_oversea__nickname)).getText().toString()));
        assertEquals("Display id " + user.id, ((TextView) screen.findViewById(R.id.netease_mpay_oversea__id)).getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the screens' double-tap guard
        // Closing the user center should finish the screen, which the next line waits for.
        assertTrue(screen.findViewById(R.id.netease_mpay_oversea__close).performClick());
        await(screen::isFinishing);
    }

    @Test
    public void switchingAccountLogsTheGameIntoTheOtherAccount() throws Exception {
        server.userCenterTabs = new JSONArray().put(new JSONObject().put("key", "switch").put("text", "Switch"));
        // Facebook is enabled next to guest so that it appears in the switch list.
        server.gameConfig.getJSONObject("account_type").put("facebook", new JSONObject().put("enable", true));
        guestLogin();
        mgr.ntSwitchAccount();
        MpayActivity screen = openScreen(game);
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__login_channel_list) != null);
        RecyclerView list = screen.findViewById(R.id.netease_mpay_oversea__login_channel_list);
        // The Facebook test double hands this token to the next login it is asked for.
        LoginManager.setNextLogin(new AccessToken("fb-token", "fb-user", new HashSet<>(List.of("public_profile"))));
        tap(list, R.id.netease_mpay_oversea__channel_text, "Facebook");
        providerSignsIn(screen);
        await(() -> logins.size() == 2);
        assertEquals(List.of(0, 0), logins);
        // The server keys a Facebook account as "facebook:" plus the token, so this finds the
        // account the switch created.
        MpayServer.User facebook = server.users.values().stream().filter(u -> u.account.equals("facebook:fb-token")).findFirst().get();
        assertEquals(facebook.id, mgr.getPropStr("UIN"));
    }

    @Test
    public void aGuestBindsFacebook() throws Exception {
        server.gameConfig.getJSONObject("account_type").put("facebook", new JSONObject().put("enable", true));
        MpayServer.User guest = guestLogin();
        MpayActivity screen = openBindCenter();
        LoginManager.setNextLogin(new AccessToken("fb-token", "fb-user", new HashSet<>(List.of("public_profile"))));
        tap(screen.findViewById(R.id.netease_mpay_oversea__unbind_list), R.id.netease_mpay_oversea__bind_title, "Facebook");
        providerSignsIn(screen);
        // Binding is confirmed on the server's record for the guest before the user center is
        // closed.
        await(() -> guest.bound.contains(4));

        // the user center closes: the game hears of the bound account
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.netease_mpay_oversea__close).performClick());
        await(() -> logins.size() == 2);
        assertEquals(List.of(0, 13), logins);
        // After the bind the game keeps the guest's UIN; the second login code is 13, not 0.
        assertEquals(guest.id, mgr.getPropStr("UIN"));
        assertTrue(((SdkBase) mgr).isBinded("facebook"));
    }

    @Test
    public void aMigrateCodeIsMadeOnItsPageForTheLoggedInUser() throws Exception {
        MpayServer.User user = guestLogin();
        mgr.ntExtendFunc("{\"methodId\":\"generateMigrateCode\"}");
        MpayActivity screen = openScreen(game);
        WebView page = MpayScreenTest.find(screen.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is built from the server host and carries the logged-in user's id as
        // user_id.
        assertTrue(url, url.startsWith(host + "/user_center/migrate_code/generate?") && url.contains("user_id=" + user.id));
    }

    @Test
    public void theGamesLanguageReachesTheLoginSdkAndArabicTurnsTheLayoutRightToLeft() {
        mgr.setPropStr("LANGUAGE_CODE", "AR");
        mgr.ntExtendFunc("{\"methodId\":\"setLanguage\"}");
        assertEquals(GameLanguage.AR, SdkContext.getInstance().getLanguage());
        // Defaults differ, 0 here and 1 below, so neither assertion can pass by falling back to
        // the default.
        assertEquals(1, mgr.getPropInt("ENABLE_RTL", 0));
        mgr.setPropStr("LANGUAGE_CODE", "JA");
        mgr.ntExtendFunc("{\"methodId\":\"setLanguage\"}");
        assertEquals(GameLanguage.JA, SdkContext.getInstance().getLanguage());
        assertEquals(0, mgr.getPropInt("ENABLE_RTL", 1));
    }

    @Test
    public void theSecurityMailIsSetOnceItsCodesAreEntered() throws Exception {
        // Only the security-mail tab is configured, and presentUserCenter asks for it by key.
        server.userCenterTabs = new JSONArray().put(new JSONObject().put("key", "security_email").put("text", "Mail"));
        server.gameConfig.put("security_email", new JSONObject().put("enable", true));
        MpayServer.User user = guestLogin();
        mgr.ntExtendFunc("{\"methodId\":\"presentUserCenter\",\"key\":\"security_email\"}");
        MpayActivity screen = openScreen(game);
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__safe_mail_items) != null);
        tap(screen.findViewById(R.id.netease_mpay_oversea__safe_mail_items), R.id.netease_mpay_oversea__title, "Safe mail edit");
        // the address is checked with a mailed code, then set with another
        submit(screen, R.id.netease_mpay_oversea__mail_input, "me@example.com");
        await(() -> server.mailedCodes.containsKey("me@example.com"));
        submit(screen, R.id.netease_mpay_oversea__code_input, server.mailedCodes.get("me@example.com"));
        submit(screen, R.id.netease_mpay_oversea__mail_input, "safe@example.com");
        await(() -> server.mailedCodes.containsKey("safe@example.com"));
        submit(screen, R.id.netease_mpay_oversea__code_input, server.mailedCodes.get("safe@example.com"));
        // Two code rounds follow: the first checks the current address, the second sets the new
        // one, and only then does the server record it.
        await(() -> "safe@example.com".equals(user.securityEmail));
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__tips) != null
                && "Safe mail edit success".equals(((TextView) screen.findViewById(R.id.netease_mpay_oversea__tips)).getText().toString()));
    }

    /** types into the page's field, once the page shows, and presses the page's button */
    private static void submit(Activity screen, int fieldId, String text) throws InterruptedException {
        // Waiting for an empty field makes sure the next page has replaced the previous one, whose
        // field may still hold typed text.
        await(() -> screen.findViewById(fieldId) != null && ((EditText) screen.findViewById(fieldId)).getText().length() == 0);
        ((EditText) screen.findViewById(fieldId)).setText(text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the screens' double-tap guard
        assertTrue(screen.findViewById(R.id.netease_mpay_oversea__positive_button).performClick());
    }

    @Test
    public void aBirthdayAndRegionGivenInTheGameRegisterTheUserAsMinor() throws Exception {
        // Two regions are configured; the first, United States, is the one shown as preselected.
        server.kidProtectConfigs = new JSONObject().put("country_codes", new JSONArray()
                .put(new JSONArray().put("US").put("United States")).put(new JSONArray().put("JP").put("Japan")));
        MpayServer.User user = guestLogin();
        mgr.setPropInt("MINOR_STATUS", 300); // no birthday given yet
        mgr.ntExtendFunc("{\"methodId\":\"registerBirthday\"}");
        MpayActivity screen = openScreen(game);
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__lvu_date) != null);
        assertEquals("Lvu select region United States", ((TextView) screen.findViewById(R.id.netease_mpay_oversea__lvu_region)).getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.netease_mpay_oversea__lvu_region).performClick());
        android.app.Dialog regions = ShadowDialog.getLatestDialog(); // a wheel: the row at its top is the one picked
        View panel = regions.getWindow().getDecorView();
        // Measuring and laying out the dialog at 1080 by 240 creates the list's rows, so one row's
        // height can be scrolled to bring Japan to the top of the wheel.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 240);
        RecyclerView list = regions.findViewById(R.id.netease_mpay_oversea__lvu_region);
        list.scrollBy(0, list.getChildAt(0).getHeight());
        assertEquals("Japan", ((TextView) regions.findViewById(R.id.netease_mpay_oversea__lvu_region_selected)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(regions.findViewById(R.id.netease_mpay_oversea__lvu_region_confirm).performClick());
        assertEquals("Lvu select region Japan", ((TextView) screen.findViewById(R.id.netease_mpay_oversea__lvu_region)).getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the screens' double-tap guard
        assertTrue(screen.findViewById(R.id.netease_mpay_oversea__lvu_date).performClick());
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.netease_mpay_oversea__date_picker)).updateDate(java.time.LocalDate.now().getYear() - 10, 4, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(picker.findViewById(R.id.netease_mpay_oversea__confirm).performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.netease_mpay_oversea__positive_button).performClick());
        android.app.Dialog confirm = ShadowDialog.getLatestDialog(); // the region and date to confirm
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(confirm.findViewById(R.id.netease_mpay_oversea__positive_button).performClick());

        await(() -> !answers.isEmpty());
        JSONObject result = new JSONObject(answers.get(0)).getJSONObject("result");
        assertEquals(101, result.getInt("minor_status"));
        assertEquals("JP", result.getString("iso_code"));
        assertEquals(101, user.minorStatus);
        assertEquals(101, mgr.getPropInt("MINOR_STATUS", 0));

        // before a payment the game asks whether the age is known: the server has it, no page opens
        answers.clear();
        // With the age already stored, the SDK only queries the server and answers has_age true
        // without showing a page; openScreen still consumes the started intent.
        mgr.ntExtendFunc("{\"methodId\":\"registerBirthdayForPay\",\"region\":\"JP\"}");
        openScreen(game);
        await(() -> !answers.isEmpty());
        assertTrue(new JSONObject(answers.get(0)).getJSONObject("result").getBoolean("has_age"));
        assertTrue(server.paths.contains("/api/kid_protect/query_pay_age"));
    }

    @Test
    public void anAgeStagePickedForTheRegionRegistersTheUser() throws Exception {
        JSONArray stages = new JSONArray().put(new JSONObject().put("key", "u13").put("text", "Under 13").put("age_type", 2))
                .put(new JSONObject().put("key", "adult").put("text", "18 or over").put("age_type", 1));
        // birth_mode 2 with age stages for a region makes the page offer stages instead of a date;
        // picking Under 13 gives minor status 101.
        server.kidProtectConfigs = new JSONObject().put("config", new JSONObject().put("birth_mode", 2).put("region_list",
                new JSONArray().put(new JSONObject().put("iso_code", "US").put("name", "United States").put("age_stage_list", stages))));
        MpayServer.User user = guestLogin();
        mgr.setPropInt("MINOR_STATUS", 300);
        mgr.ntExtendFunc("{\"methodId\":\"registerBirthday\"}");
        MpayActivity screen = openScreen(game);
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__lvu_age_groups) != null);
        tap(screen.findViewById(R.id.netease_mpay_oversea__lvu_age_groups), R.id.netease_mpay_oversea__content, "Under 13");
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(confirm.findViewById(R.id.netease_mpay_oversea__positive_button).performClick());
        await(() -> !answers.isEmpty());
        assertEquals(101, new JSONObject(answers.get(0)).getJSONObject("result").getInt("minor_status"));
        assertEquals(101, user.minorStatus);
    }

    @Test
    public void aGuestBindsAnEmailAccount() throws Exception {
        server.gameConfig.getJSONObject("account_type").put("nt_email", new JSONObject().put("enable", true));
        // The server accepts this address and password pair, which the bind form submits below.
        server.passwords.put("kim@example.com", "secret77");
        MpayServer.User guest = guestLogin();
        MpayActivity screen = openBindCenter();
        tap(screen.findViewById(R.id.netease_mpay_oversea__unbind_list), R.id.netease_mpay_oversea__bind_title, "Hydra email");
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__hydra_email_text) != null);
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__hydra_email_text)).setText("kim@example.com");
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text)).setText("secret77");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.netease_mpay_oversea__positive_button).performClick());
        await(() -> guest.bound.contains(22));
        assertEquals(1, server.users.size()); // the address is the guest's now, no account of its own
    }

    @Test
    public void anOrderWithoutAPayChannelGoesToGooglePlay() {
        // The order has no channel set, and the test expects it to come back routed to
        // google_play.
        List<OrderInfo> done = new ArrayList<>();
        mgr.setOrderListener(done::add, 1);
        OrderInfo order = new OrderInfo("gem1");
        order.setOrderId("o1");
        mgr.ntCheckOrder(order);
        ShadowLooper.idleMainLooper();
        assertEquals(1, done.size());
        assertEquals("google_play", done.get(0).getOrderChannel());
    }
}
