/*
 * Stand-in for the NGPush server, which can't be had: an HTTP server on 127.0.0.1. POST /register gives a device id,
 * POST /messages hands over the messages queued for that device, /opened and /bind are kept. Every request's path
 * and JSON body are kept in order.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {
    /** "path body" of every request */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> queued = new HashMap<>();
    private final AtomicInteger devices = new AtomicInteger();
    private HttpServer http;

    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            received.add(path + " " + body);
            String answer = "{\"code\":0}";
            if (path.equals("/register")) {
                answer = "{\"code\":0,\"devid\":\"dev-" + devices.incrementAndGet() + "\"}";
            } else if (path.equals("/messages")) {
                synchronized (queued) {
                    List<String> messages = queued.remove(devid(body));
                    answer = "{\"code\":0,\"messages\":[" + (messages == null ? "" : String.join(",", messages)) + "]}";
                }
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Queues a message (a JSON object) for the device */
    public void push(String devid, String messageJson) {
        synchronized (queued) {
            queued.computeIfAbsent(devid, k -> new ArrayList<>()).add(messageJson);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private static String devid(String body) {
        int at = body.indexOf("\"devid\":\"");
        return at < 0 ? "" : body.substring(at + 9, body.indexOf('"', at + 9));
    }

    private static String read(InputStream in) throws java.io.IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
