/*
 * Runs the login SDK's flows with no screen against a local MpayServer: bootstrap through
 * shouldAutoLogin, guest login through LoginTask, token refresh, backup and restore, the move of
 * another publisher's accounts, and server errors. Each test restarts MpayProcess and builds a new
 * FragmentActivity and MpayOverseaApi for game "h75na". The server's fields are both inputs and a
 * record: gameConfig and refuse shape its answers, while users and paths show what the SDK created
 * and requested. Callbacks fill AtomicReferences and await polls until they are set; most tests
 * call bootstrap first so the config is loaded.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.netease.mpay.oversea.MpayProcess.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.h75na.server.MpayServer;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login SDK's flows without a screen, against the account server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MpayFlowTest {
    private static final String GAME = "h75na";
    private final MpayServer server = new MpayServer();
    private FragmentActivity activity;
    private MpayOverseaApi api;

    @Before
    public void start() throws Exception {
        MpayProcess.restart();
        String host = server.start();
        // login_config turns on device recovery with an account list of up to 5; guest is the only
        // enabled account type.
        server.gameConfig = new JSONObject()
                .put("login_config", new JSONObject().put("need_device_recovery", 1).put("recovery_account_list", 1).put("recovery_account_cnt", 5))
                .put("account_type", new JSONObject().put("guest", new JSONObject().put("enable", true)));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        api = new MpayOverseaApi(activity, "udid-1", new GameConfig(GAME, "netease", host, GameLanguage.EN, false));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** startAuthFlow, as shouldAutoLogin runs it */
    private Boolean bootstrap() throws Exception {
        // The answer stays null until the callback runs, so null means not answered yet.
        AtomicReference<Boolean> answer = new AtomicReference<>();
        api.shouldAutoLogin(answer::set);
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void theSdkStartsLoadsItsConfigAndRegistersTheDevice() throws Exception {
        // false: with no saved user there is no auto login.
        assertFalse(bootstrap());

        assertTrue(SdkContext.getPolicy().isDataReady());
        assertTrue(SdkContext.getPolicy().isAuthRequired());
        // The device's session id must be the one the server handed out, "d1".
        assertEquals("d1", DeviceManager.getInstance(activity, GAME).getDevice().sessionId);
        // The path list is the failure message, so a miss shows every path requested.
        assertTrue(server.paths.toString(), server.paths.contains("/api/devices/dary"));
    }

    /** a guest login as the SDK runs it without a screen (BaseLoginHandler's guest retry) */
    private AtomicReference<Object> guestLogin() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The holder gets the user on success, the AlertInfo on logout or exception, or a code and
        // AlertInfo pair on failure; callers cast by the case they expect.
        new LoginTask(activity, GAME, LoginRequestParams.create(LoginType.GUEST, null, null, null, null, true, LoginScene.LOGIN, null),
                false, new ResultCallback4() {
            public void onSuccess4(String oldGuest, AccountInfo3 user, boolean hasPendingBind) { result.set(user); }
            public void onLogout(AlertInfo error) { result.set(error); }
            public void onFailure(int code, AlertInfo error) { result.set(new Object[]{code, error}); }
            public void onException(AlertInfo error) { result.set(error); }
        }).startLogin();
        await(() -> result.get() != null);
        return result;
    }

    @Test
    public void aNewGuestIsCreatedSavedAndBecomesCurrent() throws Exception {
        bootstrap();
        AccountInfo3 guest = (AccountInfo3) guestLogin().get();

        // The userId returned by the login keys the server's user table.
        MpayServer.User created = server.users.get(guest.userId);
        assertNotNull(created);
        LoginUser current = new ServiceFactory(activity, GAME).getLoginService().getCurrentLogin();
        assertEquals(created.id, current.uid);
        assertEquals(created.token, current.token);
        assertEquals(LoginType.GUEST, current.loginType);
        assertEquals(created.id, api.getCurrentUser().uid);
    }

    @Test
    public void aSavedTokenLogsInAgainUntilTheServerNoLongerKnowsIt() throws Exception {
        bootstrap();
        String uid = ((AccountInfo3) guestLogin().get()).userId;
        AtomicReference<Object> refreshed = new AtomicReference<>();
        RefreshCallback callback = new RefreshCallback() {
            public void onSuccess(User user) { refreshed.set(user); }
            public void onFailure() { refreshed.set("failure"); }
            public void onLogout() { refreshed.set("logout"); }
        };

        api.refresh(callback);
        await(() -> refreshed.get() != null);
        assertEquals(uid, ((User) refreshed.get()).uid);

        // Changing the token on the server makes the saved one unknown to it.
        server.users.get(uid).token = "renewed-elsewhere";
        refreshed.set(null);
        // The second refresh is made more than a second after the first.
        Thread.sleep(1100);
        api.refresh(callback);
        await(() -> refreshed.get() != null);
        // An unknown token gives failure, not logout; logout comes with code 2002, as the last
        // test shows.
        assertEquals("failure", refreshed.get());
    }

    @Test
    public void theDevicesAccountsAreBackedUpAndRestored() throws Exception {
        bootstrap();
        String uid = ((AccountInfo3) guestLogin().get()).userId;
        // The upload runs in the background, so the wait is for its path on the server.
        RestoreProxy.getInstance().uploadLoginData();
        await(() -> server.paths.contains("/api/devices/daud"));

        ServiceFactory stores = new ServiceFactory(activity, GAME);
        // The local quick-login account is deleted, so it can only come back from the server's
        // backup.
        stores.getQuickLoginService().deleteAccount(stores.getLoginService().getCurrentLogin());
        assertFalse(stores.getQuickLoginService().hasAccount(uid));
        AtomicReference<ResultInfo> restored = new AtomicReference<>();
        new CachedRequestTask(activity, GAME, new ResultCallback2<ResultInfo>() {
            public void onSuccess(ResultInfo result) { restored.set(result); }
            public void onFailed(int code, AlertInfo error) { }
        }).execute();
        await(() -> restored.get() != null);

        // The restored account is the server's, and the result's message carries the same account.
        assertEquals(server.users.get(uid).account, stores.getQuickLoginService().getAccount(uid).account);
        assertEquals(server.users.get(uid).account, restored.get().message);
    }

    @Test
    public void anotherPublishersAccountsAreMovedIntoThisGame() throws Exception {
        android.content.pm.ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // The meta-data gets appid 7, and the history file name starts with the same 7.
        app.metaData = new android.os.Bundle();
        app.metaData.putInt("com.sfchannel.appid", 7);
        // The history file holds one user, old-1, with its token.
        java.nio.file.Files.write(new java.io.File(activity.getDir("neshusers", 0), "7neshhistoryaccounts.dat").toPath(),
                "{\"historyuser\":[{\"uid\":\"old-1\",\"token\":\"t-old\"}]}".getBytes());
        server.gameConfig.getJSONObject("login_config").put("bc_session", true);

        bootstrap();
        bootstrap(); // the transfer runs once the config that enables bc_session is loaded
        await(() -> !new ServiceFactory(activity, GAME).getQuickLoginService().getValidAccounts().isEmpty());

        UserSession moved = new ServiceFactory(activity, GAME).getQuickLoginService().getValidAccounts().get(0);
        // The moved account is named "bc-" followed by the old uid.
        assertEquals("bc-old-1", moved.account);
        assertTrue(AccountHistoryStore.getInstance().hasAccounts());
    }

    @Test
    public void aServerErrorReachesTheCallbackWithItsCode() throws Exception {
        bootstrap();
        server.refuse("/api/users/login/guest", 107);
        Object[] failure = (Object[]) guestLogin().get();
        // The server's 107 reaches the callback as its code, while the AlertInfo has code 10011
        // and the refusal message.
        assertEquals(107, failure[0]);
        assertEquals(10011, ((AlertInfo) failure[1]).code);
        assertEquals("refused: /api/users/login/guest", ((AlertInfo) failure[1]).message);
    }

    @Test
    public void aDeviceTheServerLoggedOutIsWipedAndTheUserLoggedOut() throws Exception {
        bootstrap();
        guestLogin();
        // Code 2002 on the sdk_token refresh makes the SDK log the user out.
        server.refuse("/api/users/login/v2/sdk_token", 2002);
        AtomicReference<String> answer = new AtomicReference<>();
        api.refresh(new RefreshCallback() {
            public void onSuccess(User user) { answer.set("success"); }
            public void onFailure() { answer.set("failure"); }
            public void onLogout() { answer.set("logout"); }
        });
        await(() -> answer.get() != null);

        assertEquals("logout", answer.get());
        SerializedBundle device = DeviceManager.getInstance(activity, GAME).getDevice();
        // Passes whether the device was removed or only its session cleared.
        assertTrue(device == null || device.sessionId == null);
        LoginUser current = new ServiceFactory(activity, GAME).getLoginService().getCurrentLogin();
        // Passes whether the current login was removed or only lost its uid and token.
        assertTrue(current == null || !current.hasUidAndToken());
    }
}
