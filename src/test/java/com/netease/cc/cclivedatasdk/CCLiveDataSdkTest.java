/*
 * Drives CCLiveDataSdk end to end against a local RoomMsgServer. JSON commands go in through
 * control, which is expected to return 0 when it accepts a command and -1 when it refuses one.
 * Events and received messages come back out of getData, which next polls. The steps depend on
 * their order: a failing connect, a fresh connect, a send that comes back, a close, then a send
 * with no connection.
 */
package com.netease.cc.cclivedatasdk;

import static org.junit.Assert.assertEquals;

import com.netease.h75na.server.RoomMsgServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCLiveDataSdkTest {
    /**
     * Polls up to 100 times, 100 ms apart, so it waits about 10 seconds at most. On timeout it
     * returns the same empty string that means "nothing yet", and the JSONObject built from it
     * then throws, which fails the test.
     */
    private static String next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String data = CCLiveDataSdk.getData();
            if (!data.isEmpty()) return data;
            Thread.sleep(100);
        }
        return "";
    }

    @Test
    public void connectsSendsAndReceivesOverTheWebSocket() throws Exception {
        RoomMsgServer server = new RoomMsgServer();
        server.startAll();
        try {
            // a connect that fails, then one to the room server: the fresh connection's data arrives
            assertEquals(0, CCLiveDataSdk.control("{\"cmd\":\"connect\",\"url\":\"ws://127.0.0.1:9/live\"}"));
            assertEquals("CONNECT_ERROR", new JSONObject(next()).getString("code"));
            assertEquals(0, CCLiveDataSdk.control("{\"cmd\":\"connect\",\"url\":\"ws://" + server.wsAddress() + "/live\"}"));
            String event;
            do {
                event = new JSONObject(next()).getString("code"); // the failed connection's close may come first
            } while (!event.equals("CONNECT"));
            assertEquals(0, CCLiveDataSdk.control("{\"cmd\":\"send\",\"data\":\"score 3:1\"}"));
            // The sent text comes back as raw data rather than as a JSON event, so it is compared
            // directly.
            assertEquals("score 3:1", next());
            assertEquals(0, CCLiveDataSdk.control("{\"cmd\":\"close\"}"));
            assertEquals("DISCONNECT", new JSONObject(next()).getString("code"));
            assertEquals(-1, CCLiveDataSdk.control("{\"cmd\":\"send\",\"data\":\"x\"}"));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stopAll();
        }
    }
}
