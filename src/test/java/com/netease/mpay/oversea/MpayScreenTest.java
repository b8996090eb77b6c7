/*
 * Drives the login SDK's screens end to end under Robolectric. Each test clears the process-wide
 * singletons, starts an MpayServer on a local host and builds an MpayOverseaApi pointed at it. It
 * then calls an api method and starts, by hand, the MpayActivity whose Intent was queued, because
 * Robolectric records started activities instead of launching them. Taps go through click, which
 * first moves the main looper's clock past the double-tap guard. Results reach the callback on
 * later looper turns after background server calls, so tests poll them with await before
 * asserting. The public static helpers channels, click and find are also called from
 * AuthActivityTest.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.netease.mpay.oversea.MpayProcess.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.netease.h75na.server.MpayServer;
import com.netease.mpay.oversea.ui.PermissionPage;
import com.netease.ntunisdk.ngplugin.proxy.ShadowWindowInflaterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login SDK's screens as MpayOverseaApi opens them, against the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWindowInflaterActivity.class)
public class MpayScreenTest {
    /**
     * One game id is passed both to GameConfig and to ServiceFactory, so a login that signedIn
     * writes lands in the store the api reads.
     */
    private static final String GAME = "h75na";
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and an empty
     * events list.
     */
    private final MpayServer server = new MpayServer();
    /**
     * Each callback is recorded as one short string, so comparing the whole list checks both the
     * order and that no extra callback fired.
     */
    private final List<String> events = new ArrayList<>();
    private FragmentActivity game;
    private String host;
    private MpayOverseaApi api;

    private final MpayLoginCallback callback = new MpayLoginCallback() {
        public void onLoginSuccess(User user) { events.add("success " + user.uid); }
        public void onFailure(int code, String message, int type) { events.add("failure " + code); }
        public void onUserLogout() { events.add("logout"); }
        public void onDialogFinish(User user) { events.add("dialog"); }
        public void onFinish(String message) { events.add("finish " + message); }
    };

    /**
     * The singletons are cleared before the api is built; otherwise the constructor would find
     * state left by an earlier test.
     */
    @Before
    public void start() throws Exception {
        MpayProcess.restart();
        // start returns the base URL that GameConfig and the migrate-code page URL are built from.
        host = server.start();
        // Tests edit this object after start and before calling the api, and the edits take
        // effect, so the server reads gameConfig when it is asked and not at start.
        server.gameConfig = new JSONObject()
                .put("account_type", new JSONObject().put("guest", new JSONObject().put("enable", true))
                        .put("google", new JSONObject().put("enable", true).put("api_type", "sign in"))
                        .put("nt_email", new JSONObject().put("enable", true)));
        // setup() runs create, start and resume, so the activity is in a state where it can start
        // other activities.
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        api = new MpayOverseaApi(game, "udid-1", new GameConfig(GAME, "netease", host, GameLanguage.EN, false));
    }

    @After
    public void stop() {
        // Stopping the server frees its port for the next test's start.
        server.stop();
    }

    private MpayActivity open() throws Exception {
        return open(game);
    }

    /** the screen the activity started last, started as the system would */
    private MpayActivity open(android.app.Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen; null means nothing was started and fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        // A screen that finishes straight away never gets a handler, so finishing also ends the
        // wait instead of timing out.
        await(() -> screen.getHandler() != null || screen.isFinishing());
        return screen;
    }

    /** the player the SDK has saved as logged in */
    private void signedIn(MpayServer.User user, LoginType type) {
        // The login is written straight into the SDK's store, which skips the login screen for
        // tests that need a player already signed in.
        new ServiceFactory(game, GAME).getLoginService().saveLogin(new LoginUser.LoginInfoBuilder(user.id, user.token, null,
                user.account, type, null, new ArrayList<>(Arrays.asList(type)), true).build());
    }

    /** a tap, after the screens' double-tap guard has let the last one pass */
    public static void click(View view) {
        // Moving the looper clock forward one second makes the listener's stored last tap lie far
        // enough back for this tap to pass the guard.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // performClick returns false when the view has no click listener, so this also checks that
        // the view is wired.
        assertTrue(view.performClick());
        // idle runs what the tap posted, such as starting the next screen, before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the login screen's channel buttons, by their titles */
    public static List<View> channels(View root, List<String> titles) {
        // Every child of the content group is added in order, and its title goes to the same index
        // of titles, so titles.indexOf(name) picks the matching button; the caller passes an empty
        // list.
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
        // The SDK's default config enables Google as well, yet only Guest and Hydra email buttons
        // are expected.
        MpayActivity screen = open();
        List<String> titles = new ArrayList<>();
        List<View> buttons = channels(screen.getWindow().getDecorView(), titles);
        assertEquals(Arrays.asList("Guest", "Hydra email"), titles);

        // The guest title is read from resources; the assertion above shows it equals "Guest".
        click(buttons.get(titles.indexOf(screen.getString(R.string.netease_mpay_oversea__guest))));
        // The guest tap starts one more MpayActivity from the login screen, and that screen
        // performs the login.
        open(screen);
        await(() -> !events.isEmpty());
        // The server started with no users, so the only key is the uid it created for this guest.
        String uid = server.users.keySet().iterator().next();
        assertEquals(Arrays.asList("success " + uid), events);
        assertEquals(uid, api.getCurrentUser().uid);
    }

    @Test
    public void aChannelLogsInWithItsProvidersTokenOrIsCancelled() throws Exception {
        // Removing nt_email and adding facebook leaves Guest and Facebook as the channels.
        server.gameConfig.getJSONObject("account_type").remove("nt_email");
        server.gameConfig.getJSONObject("account_type").put("facebook", new JSONObject().put("enable", true));
        api.login(callback);
        MpayActivity screen = open();
        List<String> titles = new ArrayList<>();
        List<View> buttons = channels(screen.getWindow().getDecorView(), titles);
        click(buttons.get(titles.indexOf("Facebook")));
        // With no login queued on LoginManager, the Facebook screen shows an error alert instead
        // of logging in.
        MpayActivity facebook = open(screen);
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Login connect err Facebook(#d1--1)",
                ((android.widget.TextView) alert.findViewById(R.id.netease_mpay_oversea__alert_message)).getText().toString());
        // Accepting the alert closes only the Facebook screen: no callback fires and the login
        // screen stays open for a second try.
        click(alert.findViewById(R.id.netease_mpay_oversea__positive_button));
        assertTrue(facebook.isFinishing());
        assertTrue(events.isEmpty());
        assertTrue(!screen.isFinishing());

        // With a token queued, the next Facebook attempt succeeds, and the server names the new
        // account after it, as "facebook:fb-token".
        LoginManager.setNextLogin(new AccessToken("fb-token", "fb-user", new HashSet<>(Arrays.asList("public_profile"))));
        click(buttons.get(titles.indexOf("Facebook")));
        open(screen);
        await(() -> !events.isEmpty());
        MpayServer.User user = server.users.values().iterator().next();
        assertEquals("facebook:fb-token", user.account);
        assertEquals(Arrays.asList("success " + user.id), events);
        // Checking loginType shows the saved user came from the Facebook channel and not from a
        // leftover guest login.
        assertEquals(LoginType.FACEBOOK.getCode(), api.getCurrentUser().loginType);
    }

    /** what the page's bridge script does: alert(JSON) with the call's method and data */
    private static boolean pageCalls(android.webkit.WebView web, String method, String data) throws Exception {
        // JsResult's constructor takes a ResultReceiver that is not public, so the class is loaded
        // by name and a Proxy whose methods do nothing stands in for it.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object done = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (proxy, m, args) -> null);
        android.webkit.JsResult result = org.robolectric.util.ReflectionHelpers.callConstructor(android.webkit.JsResult.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(receiver, done));
        // The alert text is a JSON object such as {"method":"closeWindow","data":""}, the format
        // the page's bridge script sends.
        String message = new JSONObject().put("method", method).put("data", data).toString();
        // onJsAlert returns true only when the chrome client takes the alert as a bridge call it
        // handles.
        return shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), message, result);
    }

    @Test
    public void theMigrateCodePageLogsInThroughItsBridge() throws Exception {
        // The page URL is on the local server, so the web view's host is what the bridge whitelist
        // is checked against.
        server.gameConfig.getJSONObject("account_type").put("migrate_code",
                new JSONObject().put("enable", true).put("url", host + "/user_center/migrate_code/login"));
        api.migrateCodeLogin(callback);
        MpayActivity screen = open();
        android.webkit.WebView web = find(screen.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The SDK appends a query with the device id to the configured URL before loading it.
        assertTrue(url, url.startsWith(host + "/user_center/migrate_code/login?") && url.contains("device_id=d1"));

        assertFalse(pageCalls(web, "getSDKToken", "")); // the page is not on the game's bridge whitelist
        MpayServer.User user = server.addUser("migrated", "t-1", 1);
        // The data mirrors the user the server just added, so the login the page reports matches
        // an account the server knows.
        assertTrue(pageCalls(web, "onUserLogin", new JSONObject().put("user", new JSONObject().put("id", user.id)
                .put("account", user.account).put("token", user.token).put("bound_account_types", new org.json.JSONArray().put(1))).toString()));
        // The welcome dialog appears only after the login is confirmed in the background, so the
        // test waits for it to be shown.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) welcome.findViewById(R.id.netease_mpay_oversea__alert_message)).getText().toString()
                .startsWith(screen.getString(R.string.netease_mpay_oversea__inherit_login_success)));
        // The success callback is awaited only after the dialog's button is tapped.
        click(welcome.findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("success " + user.id), events);
    }

    @Test
    public void theFeedbackPageTakesAValidAddress() throws Exception {
        // Feedback needs a signed-in player, so a guest is saved first.
        MpayServer.User user = server.addUser("guest-1", "t-1", 1);
        signedIn(user, LoginType.GUEST);
        List<String> answers = new ArrayList<>();
        api.openFeedback(new FeedbackCallback() {
            public void onSuccess() { answers.add("success"); }
            public void onFailure() { answers.add("failure"); }
        });
        MpayActivity screen = open();
        type(screen, R.id.netease_mpay_oversea__input, "not an address");
        click(screen.findViewById(R.id.netease_mpay_oversea__submit));
        // An invalid address produces a toast that reuses the editor title string, and the test
        // then retypes without reopening the page.
        assertEquals(screen.getString(R.string.netease_mpay_oversea__improve_user_experience_editor_title), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.netease_mpay_oversea__input, "kim@example.com");
        click(screen.findViewById(R.id.netease_mpay_oversea__submit));
        await(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("success"), answers);
        // The server recorded the address on the user, so the address was sent before success was
        // reported.
        assertEquals("kim@example.com", user.contactEmail);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePermissionPageAsksAndAnswersTheGrant() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        // launch queues an MpayActivity on the game activity, which open then starts.
        PermissionPage.launch(game, answers::add);
        MpayActivity screen = open();
        // The first dialog explains the request, and only its positive button makes the screen ask
        // for the permission.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay_oversea__positive_button));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver permission results itself, so the test calls the callback;
        // 0 is PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(Arrays.asList(true), answers);
        // A single answer of true and a finishing screen show the result is reported once and the
        // page then closes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSavedLoginComesBackByItselfAndLogoutSignsItsProviderOut() throws Exception {
        server.gameConfig.getJSONObject("account_type").put("facebook", new JSONObject().put("enable", true));
        MpayServer.User user = server.addUser("facebook:fb-token", "t-1", 4);
        signedIn(user, LoginType.FACEBOOK);
        // A current Facebook token plus the saved Facebook login is what autoLogin needs to log in
        // without any screen input.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user", new HashSet<>(Arrays.asList("public_profile"))));
        api.autoLogin(callback);
        open();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("success " + user.id), events);
        // server.paths lists every requested path, which shows the saved token was checked against
        // the server.
        assertTrue(server.paths.contains("/api/users/login/v2/sdk_token"));
        assertEquals(user.id, api.getCurrentUser().uid);

        api.logout();
        // Logout signs Facebook out asynchronously, so the test waits until the current token is
        // cleared.
        await(() -> AccessToken.getCurrentAccessToken() == null);
    }

    @Test
    public void anOrderOpensItsPaymentPageForTheSignedInUser() throws Exception {
        MpayServer.User user = server.addUser("guest-1", "t-1", 1);
        signedIn(user, LoginType.GUEST);
        List<Integer> answers = new ArrayList<>();
        api.pay(new PaymentRequest.Builder().setOrderID("o-7").setGoodsName("gems").setPrice(4.99f).setCurrency("USD").build(), answers::add);
        // pay starts its screen after background work, and peek, unlike get, leaves the intent for
        // open to take.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        MpayActivity screen = open();
        android.webkit.WebView web = find(screen.getWindow().getDecorView(), android.webkit.WebView.class);
        // The payment URL is built from the user's id and the order id, for example
        // /payment/<id>?order_id=o-7.
        assertEquals(host + "/payment/" + user.id + "?order_id=o-7", shadowOf(web).getLastLoadedUrl());

        // A closeWindow bridge call ends the page, reports 2003 to the pay callback and finishes
        // the screen.
        assertTrue(pageCalls(web, "closeWindow", ""));
        assertEquals(Arrays.asList(2003), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGuestBindsFacebookAndUnbindsIt() throws Exception {
        server.gameConfig.getJSONObject("account_type").put("facebook", new JSONObject().put("enable", true));
        MpayServer.User user = server.addUser("guest-1", "t-1", 1);
        signedIn(user, LoginType.GUEST);
        // The bind goes through the Facebook login, so a token is queued as in the login test.
        LoginManager.setNextLogin(new AccessToken("fb-token", "fb-user", new HashSet<>(Arrays.asList("public_profile"))));
        api.bind(LoginType.FACEBOOK.getCode(), new MpayBindCallback() {
            public void onBindSuccess(User bound) { events.add("bound " + bound.uid); }
            public void onFailure(int code, String message) { events.add("failure " + code); }
            public void onUserLogout() { events.add("logout"); }
        });
        open();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("bound " + user.id), events);
        // The server's bound list grows from [1] to [1, 4].
        assertEquals(Arrays.asList(1, 4), user.bound);

        events.clear();
        // The test waits until the bind is held in SdkContext's policy, so unBind runs against the
        // state the bind left.
        await(() -> SdkContext.getPolicy().getAccount(user.id) != null);
        api.unBind(LoginType.FACEBOOK.getCode(), new UnBindCallback() {
            public void onSuccess(User unbound) { events.add("unbound " + unbound.uid); }
            public void onFailure(int code, String message) { events.add("failure " + code); }
            public void onLogout() { events.add("logout"); }
        });
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("unbound " + user.id), events);
        // After unbinding, only the guest type 1 is left on the server.
        assertEquals(Arrays.asList(1), user.bound);
    }

    /**
     * Depth-first search that checks the view before its children and returns the first match, or
     * null when there is none.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** types into a field once its page shows */
    private static void type(android.app.Activity screen, int id, String text) throws InterruptedException {
        // Pages switch after posted work or server replies, so the field may not exist yet when
        // the call is made.
        await(() -> screen.findViewById(id) != null);
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    /** the login screen, then its e-mail button */
    private MpayActivity openEmailLogin() throws Exception {
        // Shared opening steps of the two e-mail tests, which end on the e-mail page of the login
        // screen.
        api.login(callback);
        MpayActivity screen = open();
        List<String> titles = new ArrayList<>();
        List<View> buttons = channels(screen.getWindow().getDecorView(), titles);
        click(buttons.get(titles.indexOf("Hydra email")));
        return screen;
    }

    @Test
    public void anEmailAccountIsRegisteredWithItsMailedCodeAndLogsIn() throws Exception {
        MpayActivity screen = openEmailLogin();
        // Submitting with empty fields only shows the input tip toast and sends nothing.
        click(screen.findViewById(R.id.netease_mpay_oversea__positive_button));
        assertEquals(screen.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips), ShadowToast.getTextOfLatestToast());

        click(screen.findViewById(R.id.netease_mpay_oversea__hydra_email_register));
        type(screen, R.id.netease_mpay_oversea__hydra_email_text, "kim@example.com");
        type(screen, R.id.netease_mpay_oversea__hydra_email_password_text, "secret77");
        click(screen.findViewById(R.id.netease_mpay_oversea__positive_button));
        // The server keeps each mailed code by address, which lets the test type the code the SDK
        // asked it to send.
        await(() -> server.mailedCodes.containsKey("kim@example.com"));
        type(screen, R.id.netease_mpay_oversea__hydra_email_code, server.mailedCodes.get("kim@example.com"));
        click(screen.findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> !events.isEmpty());

        MpayServer.User user = server.users.values().iterator().next();
        assertEquals("kim@example.com", user.account);
        assertEquals(Arrays.asList("success " + user.id), events);
        assertEquals(LoginType.NT_EMAIL.getCode(), api.getCurrentUser().loginType);
    }

    @Test
    public void aForgottenPasswordIsResetWithItsMailedCodeAndTheNewOneLogsIn() throws Exception {
        // The account exists on the server with an old password before the reset starts.
        server.passwords.put("kim@example.com", "old-pass1");
        MpayActivity screen = openEmailLogin();
        click(screen.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset));
        type(screen, R.id.netease_mpay_oversea__hydra_email_text, "kim@example.com");
        click(screen.findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> server.mailedCodes.containsKey("kim@example.com"));
        type(screen, R.id.netease_mpay_oversea__hydra_email_code, server.mailedCodes.get("kim@example.com"));
        click(screen.findViewById(R.id.netease_mpay_oversea__positive_button));
        // Both new-password fields must match before the last submit sends the change.
        type(screen, R.id.netease_mpay_oversea__hydra_email_password_first, "new-pass2");
        type(screen, R.id.netease_mpay_oversea__hydra_email_password_second, "new-pass2");
        click(screen.findViewById(R.id.netease_mpay_oversea__positive_button));
        // The tips view shows once the reset is done, and its positive button then logs in with
        // the new password.
        await(() -> screen.findViewById(R.id.netease_mpay_oversea__tips) != null);
        click(screen.findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> !events.isEmpty());

        assertEquals("new-pass2", server.passwords.get("kim@example.com"));
        MpayServer.User user = server.users.values().iterator().next();
        assertEquals("kim@example.com", user.account);
        assertEquals(Arrays.asList("success " + user.id), events);
    }
}
