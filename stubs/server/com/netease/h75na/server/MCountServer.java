/*
 * Stand-in for the MCount config server and the ClientLog server, which can't be had: an HTTP server on 127.0.0.1.
 * GET /config keeps its query and answers the tracker config (enabled, upload at once, batches of 10); POST
 * /client/sdk/clientlog_batch keeps each batch with its signature header and answers {"code":200}, or a 500 while
 * refusing is set.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MCountServer {
    public static class Batch {
        public String body;
        public String signature;
    }

    public final List<Batch> batches = new CopyOnWriteArrayList<>();
    public volatile boolean refusing = false;
    public volatile int configRequests = 0;
    public volatile String configQuery;
    private HttpServer http;

    public String start() throws Exception {
        return start(0);
    }

    /** Starts the server on the port the app's setting names (0: any free port) */
    public String start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/config", exchange -> {
            configQuery = exchange.getRequestURI().getQuery();
            configRequests++;
            answer(exchange, 200, "{\"code\":0,\"config\":{\"enabled\":true,\"upload_interval\":600,\"upload_only_wifi\":false,"
                    + "\"upload_batch\":10,\"max_cache_items\":100,\"max_items_one_round\":50,\"expire_time\":86400,"
                    + "\"base_transaction_id\":\"tx\"}}");
        });
        http.createContext("/client/sdk/clientlog_batch", exchange -> {
            if (refusing) {
                read(exchange.getRequestBody());
                answer(exchange, 500, "{\"code\":500}");
                return;
            }
            Batch batch = new Batch();
            batch.body = read(exchange.getRequestBody());
            batch.signature = exchange.getRequestHeaders().getFirst("Gas3-Clientlog-Signature");
            batches.add(batch);
            answer(exchange, 200, "{\"code\":200}");
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
