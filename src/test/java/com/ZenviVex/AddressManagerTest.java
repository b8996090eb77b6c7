/*
 * Checks AddressManager against a local HTTP server. A successful address-list reply fills the
 * list and getWebSocketAddress walks through it in turn, while an error reply reports failure and
 * leaves the list empty.
 */
package com.ZenviVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest {
    /**
     * Serves body from a loopback port, points the manager at it and waits up to ten seconds for
     * the listener's result. If the listener never fires, poll returns null and unboxing it
     * throws.
     */
    private static boolean query(AddressManager manager, String body) throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/serviceip", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
            manager.setConfigUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/serviceip");
            manager.setAddressListener(result::add);
            manager.queryAddressList();
            return result.poll(10, TimeUnit.SECONDS);
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            server.stop(0);
        }
    }

    @Test
    public void fetchesTheAddressListAndRotatesThroughIt() throws Exception {
        AddressManager manager = new AddressManager();
        assertTrue(query(manager, "{\"code\":\"OK\",\"data\":{\"addr_list\":[\"127.0.0.1:1\",\"127.0.0.1:2\"]}}"));
        assertFalse(manager.addressListEmpty());
        assertEquals("127.0.0.1:1", manager.getWebSocketAddress());
        assertEquals("127.0.0.1:2", manager.getWebSocketAddress());
        // The third call wraps round, so two addresses give 1, 2, 1.
        assertEquals("127.0.0.1:1", manager.getWebSocketAddress());
    }

    @Test
    public void reportsFailureWhenTheServerRefuses() throws Exception {
        AddressManager manager = new AddressManager();
        assertFalse(query(manager, "{\"code\":\"ERROR\",\"data\":{}}"));
        assertTrue(manager.addressListEmpty());
    }
}
