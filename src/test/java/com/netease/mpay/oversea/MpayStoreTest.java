/*
 * Checks the SDK's local stores and its parsed server policy without opening any screen. Each test
 * clears the singletons and builds an MpayOverseaApi, whose constructor sets up SdkContext and the
 * stores for the game id; none of these tests calls the configured server. The tests then save and
 * read a login through separate ServiceFactory instances, keep a device bundle while another
 * game's DeviceManager is created, and feed GameConfigTask's parsed result into SdkContext's
 * policy.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login SDK's stores and settings as MpayOverseaApi starts them. */
@RunWith(RobolectricTestRunner.class)
public class MpayStoreTest {
    private static final String GAME = "h75na";
    private FragmentActivity activity;

    @Before
    public void start() throws Exception {
        MpayProcess.restart();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new MpayOverseaApi(activity, "udid-1", new GameConfig(GAME, "netease", "http://127.0.0.1:1", GameLanguage.EN, false));
    }

    /**
     * Builds a guest LoginUser whose name and account come from the uid, for example "u1" gives
     * "name-u1" and "acct-u1".
     */
    private static LoginUser user(String uid, String token) {
        return new LoginUser.LoginInfoBuilder(uid, token, "name-" + uid, "acct-" + uid, LoginType.GUEST, null,
                new ArrayList<>(Arrays.asList(LoginType.GUEST)), true).build();
    }

    @Test
    public void aLoggedInUserIsSavedListedAndRemoved() {
        ServiceFactory stores = new ServiceFactory(activity, GAME);
        LoginUser user = user("u1", "t1");
        stores.getLoginService().saveLogin(user);
        // The same user goes into the quick-login list as well, so getValidAccounts has one entry
        // to return.
        stores.getQuickLoginService().saveAccount(user);

        // A second ServiceFactory reads the login back, which shows it was stored rather than held
        // by the first factory.
        LoginUser current = new ServiceFactory(activity, GAME).getLoginService().getCurrentLogin();
        assertEquals("u1", current.uid);
        assertEquals("t1", current.token);
        assertEquals(LoginType.GUEST, current.loginType);
        assertEquals("u1", stores.getQuickLoginService().getValidAccounts().get(0).uid);

        stores.getLoginService().deleteLogin(current);
        LoginUser after = stores.getLoginService().getCurrentLogin();
        // After deletion the store may return either no login or one without uid and token; both
        // count as logged out.
        assertTrue(after == null || !after.hasUidAndToken());
    }

    @Test
    public void theDeviceIdIsKeptAcrossRestarts() {
        SerializedBundle device = new SerializedBundle();
        device.sessionId = "dev-42";
        device.payload = new byte[]{1, 2, 3};
        DeviceManager.getInstance(activity, GAME).saveDevice(device);

        // Creating another game's manager between the save and the read checks that it does not
        // replace or clear the first game's device.
        DeviceManager.getInstance(activity, "other-game");
        SerializedBundle again = DeviceManager.getInstance(activity, GAME).getDevice();
        assertEquals("dev-42", again.sessionId);
        assertTrue(again.hasPayload());
    }

    @Test
    public void theServersConfigIsReadBackAsPolicy() throws Exception {
        JSONObject game = new JSONObject()
                .put("region", "sg")
                .put("login_config", new JSONObject().put("privacy_text", "Read <ntsdk type=\"protocol\" url=\"u\">this</ntsdk>").put("new_privacy_mode", 1))
                .put("account_type", new JSONObject().put("unbind_account", new JSONObject().put("enable", true)))
                .put("quick_login", new JSONObject().put("enable", true).put("show_role", false));
        // parseResponse expects the game object under "game_config", as the server sends it.
        LoginSessionState state = new GameConfigTask(activity).parseResponse(activity, new JSONObject().put("game_config", game));
        SdkContext.getPolicy().setLoginData(state);

        SessionManager2 policy = SdkContext.getPolicy();
        // The accessor names do not follow the input keys: getLoginUrl yields the region and
        // getRegionCode the privacy text.
        assertEquals("sg", policy.getLoginUrl());
        assertTrue(policy.getRegionCode().startsWith("Read"));
        assertTrue(policy.isTwoStepRequired());
        assertTrue(policy.isVerifyRequired());
        assertTrue(policy.getLoginFlags().autoLogin);
        assertFalse(policy.getLoginFlags().remember);
        // isDataReady turns true once setLoginData has been given a parsed state.
        assertTrue(policy.isDataReady());
    }
}
