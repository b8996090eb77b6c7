/*
 * Runs FCount against a local FCountServer and checks its effects by reading the tracker's SQLite
 * database directly. count opens that database read-only for each query, and waitFor polls a
 * condition while draining the main looper so that uploads and posted work can move forward. The
 * app field is set at the start of the test and count reads it, so count can only be used after
 * that.
 */
package com.renretor.app.fcount.fcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.netease.h75na.server.FCountServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** FCount: events by the name rules, page views, the SQLite queue, and uploads through the fetched config. */
@RunWith(RobolectricTestRunner.class)
public class FCountTest {
    private static final String APP_KEY = "aDc1bmEta2V5";
    private final FCountServer server = new FCountServer();
    private Application app;

    @After
    public void stop() {
        server.stop();
    }

    private long count(String sql) {
        // The database file is named after the package. The first column of the first row is the
        // result, or 0 when there is no row.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("com.renretor.app.fcount.fcount").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor rows = db.rawQuery(sql, null)) {
            return rows.moveToFirst() ? rows.getLong(0) : 0;
        } catch (SQLiteException e) {
            return -1; // not created yet
        }
    }

    private static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        // Checks every 50 ms and counts only the sleeps toward millis. The final assert fails the
        // test if the condition is still false.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** One tracker a process: a refused batch stays queued, an accepted one leaves the queue; the config is kept. */
    @Test
    @SuppressWarnings("deprecation")
    public void queuesEventsAndUploadsThemThroughTheFetchedConfig() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String base = server.start();
        server.trust();
        // The flags are positional; the last argument is the server's base address, which FCount
        // talks to.
        FCount fcount = new FCount(app, APP_KEY, true, true, false, true, FCount.STRICT_MODE_FLAG_ALL, null, true, base);

        // Event names containing a space or ! and parameter keys containing a space throw
        // IllegalArgumentException; enter_game with the key level passes.
        assertThrows(IllegalArgumentException.class, () -> fcount.logEvent("enter game!", null));
        assertThrows(IllegalArgumentException.class, () -> fcount.logEvent("enter_game", Map.of("the level", 3)));
        fcount.logEvent("enter_game", Map.of("level", 3));
        // Running an Activity through its lifecycle adds the page view to the queue.
        Robolectric.buildActivity(Activity.class).setup();

        // refusing and refusals are fields of the test server: while refusing is true, it rejects
        // batches and counts each rejection.
        server.refusing = true;
        fcount.setStarted(true);
        // the launch, the event and the page view are queued; the first upload is refused and they stay
        waitFor(5_000, () -> count("select count(*) from events") == 3);
        // The first upload attempt gets up to 40 seconds. After the refusal, all three events are
        // still stored, and a config row keyed by appKey_ plus the key has been saved.
        waitFor(40_000, () -> server.refusals == 1);
        assertEquals(3, count("select count(*) from events"));
        assertEquals(1, count("select count(*) from config where key = 'appKey_" + APP_KEY + "'"));

        server.refusing = false;
        // A fourth event joins the three still queued. The accepted batch must hold old and new
        // events alike, and then the table empties.
        fcount.logEvent("level_up", null);
        waitFor(40_000, () -> server.batches.size() == 1);
        waitFor(5_000, () -> count("select count(*) from events") == 0);
        String batch = server.batches.get(0);
        assertTrue(batch, batch.contains("enter_game") && batch.contains("FLERKEN_page_view") && batch.contains("level_up"));
        assertEquals("h75na", server.authUsers.get(0));
        // A single config request across two uploads shows that the fetched config was reused.
        assertEquals(1, server.configRequests);
    }
}
