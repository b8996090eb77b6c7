/*
 * Drives the ad and analytics channels only through SdkMgr's ntExtendFunc and ntShare. It reads
 * the answers sent back to the registered listeners and the state the SDK libraries recorded. Each
 * test gets a fresh activity and SdkMgr from FreshStart. call sends one JSON request, runs the
 * main looper and returns the last answer, so each assertion sees the reply to its own request.
 */
package com.netease.advertSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.h75na.server.UploadServer;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.ShareInfo;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The ad and analytics channels through SdkMgr, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdChannelsTest {
    /**
     * Holds the JSON answers delivered to the extend-function listener; call clears it before each
     * request.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Holds the share results, one boolean per reported share.
     */
    private final List<Boolean> shares = new ArrayList<>();
    private Activity activity;
    private GamerInterface mgr;

    @Before
    public void start() throws Exception {
        activity = FreshStart.activity();
        mgr = FreshStart.sdkMgr(activity);
        mgr.setExtendFuncListener(answers::add, 1);
        mgr.setShareListener(shares::add, 1);
        // Idling runs whatever SdkMgr setup posted to the main thread, before any test call.
        ShadowLooper.idleMainLooper();
    }

    private JSONObject call(String json) throws Exception {
        answers.clear();
        mgr.ntExtendFunc(json);
        ShadowLooper.idleMainLooper();
        // A request that produces no answer returns null, so chained getters on the result would
        // throw.
        return answers.isEmpty() ? null : new JSONObject(answers.get(answers.size() - 1));
    }

    @Test
    public void fansAnAdEventOutToTheAdaptersAndTheEventServer() throws Exception {
        UploadServer sdc = new UploadServer();
        // Points the event uploads at a local UploadServer before any event is tracked.
        AdvertMgr.getInst().setPropStr("SDC_UPLOAD_URL", sdc.start() + "/sdc");
        try {
            call("{\"channel\":\"ngadvert\",\"methodId\":\"ntTrackCustomEvent\",\"eventName\":\"LEVEL\",\"appsflyer\":\"5\"}");
            Map.Entry<String, Map<String, Object>> level = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
            assertEquals("af_level_achieved", level.getKey());
            // The custom event LEVEL reaches AppsFlyer as af_level_achieved, with the appsflyer
            // value "5" passed as af_level.
            assertEquals("5", level.getValue().get("af_level"));
            // the analytics channels get the event too
            assertTrue(FirebaseAnalytics.getInstance(activity).events.stream().anyMatch(e -> e.getKey().equals("LEVEL")));
            JSONObject posted = null;
            // Reads uploads until one has type LEVEL or take yields null. posted then holds the
            // LEVEL upload, or else the last upload read.
            for (UploadServer.Request r; (r = sdc.take()) != null; ) {
                posted = new JSONObject(new String(r.body, "UTF-8"));
                if ("LEVEL".equals(posted.optString("type"))) break;
            }
            assertNotNull(posted);
            assertEquals("appsflyerlog", posted.getString("source"));
            // Without an eventName the request is refused with respCode 2.
            assertEquals(2, call("{\"channel\":\"ngadvert\",\"methodId\":\"ntTrackCustomEvent\"}").getInt("respCode"));
        } finally {
            sdc.stop();
        }
    }

    @Test
    public void answersAppsFlyerLinksConsentAndPurchases() throws Exception {
        JSONObject link = call("{\"channel\":\"appsflyer\",\"methodId\":\"generateOneLink\",\"onelinkTemplateId\":\"Ab1\",\"linkCampaign\":\"spring\"}");
        assertEquals(200, link.getInt("onelinkCbCode"));
        // The link is built from the template id and the campaign, with pid fixed at
        // af_app_invites.
        assertEquals("https://app.onelink.me/Ab1?pid=af_app_invites&c=spring", link.getString("onelink"));
        JSONObject validated = call("{\"channel\":\"appsflyer\",\"methodId\":\"validateAndLogInAppPurchase\",\"price\":\"1.99\",\"currency\":\"USD\",\"additionalParameters\":{}}");
        // Purchase validation answers errCode -1 in this setup.
        assertEquals(-1, validated.getInt("errCode"));
        call("{\"channel\":\"appsflyer\",\"methodId\":\"disableAccessData\"}");
        assertTrue(AppsFlyerLib.getInstance().advertisingIdsDisabled);
        call("{\"channel\":\"appsflyer\",\"methodId\":\"setConsentData\",\"isUserSubjectToGDPR\":true}");
        // The GDPR flag passes unchanged into AppsFlyer's consent data.
        assertEquals(true, AppsFlyerLib.getInstance().consentData.get("isUserSubjectToGDPR"));
    }

    @Test
    public void copiesFirebaseRemoteConfigIntoProps() throws Exception {
        FirebaseRemoteConfig.setServerValues(Map.of("shop_open", "1"));
        JSONObject all = call("{\"channel\":\"firebase\",\"methodId\":\"fetchAndActivate\"}");
        assertEquals("1", all.getJSONObject("result").getString("shop_open"));
        // Activated values are also copied into SdkMgr's props, where getPropStr can read them.
        assertEquals("1", mgr.getPropStr("shop_open"));
        assertEquals("1", call("{\"channel\":\"firebase\",\"methodId\":\"getString\",\"key\":\"shop_open\"}").getString("result"));
        // An unknown Firebase method answers respCode 1.
        assertEquals(1, call("{\"channel\":\"firebase\",\"methodId\":\"noSuchMethod\"}").getInt("respCode"));
    }

    @Test
    public void sharesToVkAndOpensItsGroup() throws Exception {
        ShareInfo share = new ShareInfo();
        share.setShareChannel(113);
        share.setType("TYPE_LINK");
        share.setLink("https://example.com");
        VKSdk.setAccessToken(null);
        mgr.ntShare(share);
        // With no access token, sharing starts a VK login instead of posting.
        assertNotNull(VKSdk.lastLoginScope); // signed out: VK login first
        VKSdk.setAccessToken(new VKAccessToken("t", "u"));
        mgr.ntShare(share);
        ShadowLooper.idleMainLooper();
        // Only the signed-in attempt reported a result, and that result was a failure; the
        // signed-out attempt added nothing to shares.
        assertEquals(List.of(false), shares); // the VK wall can't be reached here
        // Requests with no channel field are answered too, and here the VK app is not installed.
        assertFalse(call("{\"methodId\":\"isInstalledVKApp\"}").getBoolean("isInstalled"));
        call("{\"methodId\":\"jumpToVKGroup\",\"groupName\":\"h75na\"}");
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The group page URI is built from groupName.
        assertEquals("https://vk.com/h75na", open.getDataString());
    }

    @Test
    public void answersPlayCoreReviewAndUpdateChecks() throws Exception {
        assertEquals(0, call("{\"methodId\":\"requestReview\"}").getInt("respCode"));
        JSONObject update = call("{\"methodId\":\"checkUpdate\"}");
        assertFalse(update.getBoolean("updateAvailable"));
        // Asking for the location of pack "maps" answers respCode 1.
        assertEquals(1, call("{\"methodId\":\"getPackLocation\",\"packName\":\"maps\"}").getInt("respCode"));
        // After the Play Core calls, PLAY_CORE_ENABLE reads "1".
        assertEquals("1", mgr.getPropStr("PLAY_CORE_ENABLE"));
    }
}
