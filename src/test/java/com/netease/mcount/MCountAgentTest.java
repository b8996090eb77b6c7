/*
 * Sets up the host SDK's ClientLog agent and the MCount agent against a local MCountServer, then
 * drives one tracker session: config fetch, a custom event, a tracked click, and uploads the
 * server first refuses and then accepts. Work runs on background threads, so each step is checked
 * with waitFor polls rather than at once. The steps share the EventStore kept on disk and the
 * server's configRequests, refusing and batches fields, and the order matters: refusing is set
 * before the first event so that event stays stored.
 */
package com.netease.mcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.netease.h75na.server.MCountServer;
import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mcount.event.database.EventDbHelper;
import com.netease.mcount.event.database.EventStore;
import com.netease.mcount.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The MCount tracker as mpay starts it: key data, the ClientLog handle of the host SDK, init, events. */
@RunWith(RobolectricTestRunner.class)
public class MCountAgentTest {
    /**
     * KEY and SECRET open the agent, the EventStore and the EventDbHelper, and TrackedActivity
     * returns them too, so all of them read the same store.
     */
    private static final String KEY = "h75na_key";
    private static final String SECRET = "oversea";
    private final MCountServer server = new MCountServer();
    private Context app;
    private MCountAgent agent;

    /**
     * The tracker takes the page name "login_page" from this activity when a view in it is
     * clicked; the uploaded click is checked for that name.
     */
    public static class TrackedActivity extends Activity implements com.netease.mcount.listener.ITrackerHelper {
        @Override public String getAppKey() { return KEY; }
        @Override public String getLibTag() { return SECRET; }
        @Override public String getTrackName(Context context) { return "login_page"; }
        @Override public Map<String, Object> getTrackProperties(Context context) { return new HashMap<>(); }
        @Override public boolean isIgnored() { return false; }
    }

    /**
     * Polls up to 200 times every 25 ms, about 5 seconds, then asserts, so a timeout fails with
     * the condition still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String url = server.start();
        // a new process: the host SDK's handle of an earlier test's start is not this one's
        java.lang.reflect.Field initialized = ClientLogAgent.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(ClientLogAgent.getInst(), false);
        // The handle answers game id "h75na" and log key "log-key"; the uploaded batch is checked
        // for that gameid and signed with that key.
        ClientLogAgent.getInst().init(new ClientLogHandle() {
            @Override public boolean isEnabled() { return true; }
            @Override public String getPropStr(String key, String def) {
                return "JF_GAMEID".equals(key) ? "h75na" : "JF_LOG_KEY".equals(key) ? "log-key" : def;
            }
            @Override public String getTransId() { return "t"; }
            @Override public String getUniTransactionId() { return "u"; }
            @Override public void startUniTransaction() { }
            @Override public JSONObject wrapClientLogInfo(String raw) {
                try {
                    // Adds channel and gameid to the raw info; raw that is not JSON gives an empty
                    // object.
                    JSONObject info = raw == null ? new JSONObject() : new JSONObject(raw);
                    return info.put("channel", "netease_global").put("gameid", "h75na");
                } catch (Exception e) {
                    return new JSONObject();
                }
            }
        });
        ClientLogAgent.getInst().setClientLogUrl(url);
        new MCountKeyData(KEY, SECRET, url, url);
        agent = MCountAgent.getInstance(KEY, SECRET);
        agent.markMainInst();
        agent.init(app, 0, "mcount_mpay_oversea.json");
        // One config request is expected from init before the test runs.
        waitFor(() -> server.configRequests == 1);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** One start of the tracker a process: config fetch, events, a tracked click, refused and accepted uploads. */
    @Test
    public void tracksEventsAndClicksAndUploadsSignedBatchesOnlyWhenAccepted() throws Exception {
        // Set before any event, so the first upload fails and the event stays stored.
        server.refusing = true;
        // the fetched config (enabled, base transaction id "tx") is saved in the background
        waitFor(() -> {
            // startTransaction is tried in every poll because the id stays null until the fetched
            // config is saved.
            agent.startTransaction(app);
            return agent.getCurrentTransactionId() != null;
        });
        assertTrue(agent.getCurrentTransactionId().startsWith("tx"));
        // the client info rides on the config request
        assertTrue(server.configQuery, server.configQuery.contains("app_key=" + KEY) && server.configQuery.contains("os_version="));
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        agent.logEvent(app, "enter_game", params);
        EventStore store = EventStore.getInstance(app, KEY, SECRET);
        waitFor(() -> store.countEvents() == 1);
        // The pause gives the refused upload time to finish before the count is checked.
        Thread.sleep(300); // the first upload was refused: the event stays
        assertEquals(1, store.countEvents());
        // and it is in event_table on disk, as a restart opens it
        try (SQLiteDatabase reopened = new EventDbHelper(app, KEY, SECRET).getReadableDatabase();
             Cursor rows = reopened.rawQuery("select ev_key from event_table", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("enter_game", rows.getString(0));
        }

        TrackedActivity activity = Robolectric.buildActivity(TrackedActivity.class).setup().get();
        Button button = new Button(activity);
        // The button is tagged before its listener is set and the click performed; this click
        // becomes the second stored event.
        agent.trackViewClicked(button, "login_button");
        button.setOnClickListener(v -> { });
        button.performClick();
        waitFor(() -> store.countEvents() == 2);

        server.refusing = false;
        agent.uploadLog(app);
        // An accepted upload empties the store, which is what the wait checks.
        waitFor(() -> store.countEvents() == 0);
        MCountServer.Batch batch = server.batches.get(0);
        // The signature is an HMAC of the exact body with the handle's JF_LOG_KEY value.
        assertEquals(CommonUtil.signHmac("log-key", batch.body), batch.signature);
        JSONObject body = new JSONObject(batch.body);
        assertEquals("h75na", body.getString("gameid"));
        JSONArray data = body.getJSONArray("data");
        assertEquals(2, data.length());
        assertTrue(batch.body.contains("enter_game"));
        // Index 1 is the click, because it was logged after enter_game.
        JSONObject click = data.getJSONObject(1).getJSONObject("raw_info").getJSONObject("segmentation");
        assertEquals("login_page", click.getString("page_name"));
        assertEquals("login_button", click.getString("button_name"));
        // Runs main-thread tasks left over from the session.
        ShadowLooper.idleMainLooper();
    }
}
