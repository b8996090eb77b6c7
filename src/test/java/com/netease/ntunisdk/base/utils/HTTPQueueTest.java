/*
 * Checks that the HTTP queue keeps a POST whose answer its callback rejects: the first send and
 * five resends reach a local upload server with the same form-encoded body, a sixth resend does
 * not happen, and the stored resend list ends empty.
 */
package com.netease.ntunisdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.netease.h75na.server.UploadServer;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTTPQueueTest {
    @Test
    public void keepsAFailedPostAndResendsItAtMostFiveTimes() throws Exception {
        UploadServer server = new UploadServer();
        String url = server.start() + "/track";
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        Context ctx = RuntimeEnvironment.getApplication();
        HTTPQueue queue = HTTPQueue.getInstance("TEST");
        // the callback answers true: the server's answer is not what the caller wants, keep the request for a resend
        queue.init(ctx, (resp, transParam) -> answers.add(resp));
        try {
            // TreeMap sorts the keys, so the body is event first, then uid, with the space in u 1
            // encoded as +.
            queue.post(url, new TreeMap<>(Map.of("event", "login", "uid", "u 1")), true, null);
            for (int send = 1; send <= 6; send++) {
                // Each round waits up to ten seconds for the callback, then takes the request the
                // server received.
                assertEquals("{\"code\":0}", answers.poll(10, TimeUnit.SECONDS));
                UploadServer.Request request = server.take();
                assertEquals("POST", request.method);
                assertEquals("event=login&uid=u+1", new String(request.body, "UTF-8"));
                Thread.sleep(200);
                queue.checkResend();
            }
            // After the sixth send, checkResend sends nothing more within a second.
            assertNull(answers.poll(1, TimeUnit.SECONDS));
            assertEquals("", ctx.getSharedPreferences("HTTPQ_TEST", Context.MODE_PRIVATE).getString("resend", ""));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
