/*
 * Runs the ZenviVex client end to end against RoomMsgServer. It configures the address service,
 * queues a group subscription and registers, then checks both the messages the server received and
 * the ones pushed back through fetchMessage.
 */
package com.ZenviVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.h75na.server.RoomMsgServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenviVexTest {
    /**
     * Calls fetchMessage every 100 ms for about ten seconds and collects every message until one
     * contains needle. It returns what it has either way, so a miss shows up in the caller's
     * assertion.
     */
    private static List<String> waitFor(ZenviVex zv, String needle) throws InterruptedException {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 100 && all.stream().noneMatch(m -> m.contains(needle)); i++) {
            Thread.sleep(100);
            all.addAll(zv.fetchMessage());
        }
        return all;
    }

    @Test
    public void registersSubscribesAndReceivesRoomMessages() throws Exception {
        RoomMsgServer server = new RoomMsgServer();
        String addressUrl = server.startAll();
        try {
            ZenviVex zv = ZenviVex.shareInstance();
            assertEquals(0, zv.control("{\"cmd\":\"config-http\",\"address\":\"" + addressUrl + "\"}", 0));
            assertEquals(0, zv.control("{\"cmd\":\"sub\",\"groups\":[\"room1\"]}", 7));
            assertEquals(0, zv.control("{\"cmd\":\"regist\",\"info\":{\"uid\":\"u1\"}}", 7));

            // regist OK → the controller subscribes its groups; the server confirms
            assertTrue(waitFor(zv, "\"cmd\":\"sub\"").toString().contains("OK"));
            // The first message the server received is the regist, carrying version "2" and the
            // uid under data.
            JSONObject regist = new JSONObject(server.received.get(0));
            assertEquals("regist", regist.getString("cmd"));
            assertEquals("2", regist.getString("version"));
            assertEquals("u1", regist.getJSONObject("data").getString("uid"));

            server.push("room1", "{\"cmd\":\"msg\",\"text\":\"hello\"}");
            assertTrue(waitFor(zv, "hello").contains("{\"cmd\":\"msg\",\"text\":\"hello\"}"));

            // Text that is not JSON is refused with -1 instead of 0.
            assertEquals(-1, zv.control("not json", 0));
            zv.control("{\"cmd\":\"close\"}", 7);
            // Waits about ten seconds for close to produce an unsub, then requires it to be the
            // last message the server received.
            for (int i = 0; i < 100 && server.received.stream().noneMatch(m -> m.contains("unsub")); i++) Thread.sleep(100);
            assertTrue(new JSONObject(server.received.get(server.received.size() - 1)).getString("cmd").equals("unsub"));
        } finally {
            server.stopAll();
        }
    }
}
