/*
 * Stand-in for the JF pay server (gas3), which can't be had: an HTTP server on 127.0.0.1. POST /createorder keeps the
 * order it is sent and answers {"code":200,"sn":...} with a new order number.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class JfPayServer {
    /** the orders created, as sent */
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    private HttpServer http;

    /** Starts the server on the port the app's setting names */
    public void start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/createorder", exchange -> {
            String answer;
            try {
                orders.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                answer = new JSONObject().put("code", 200).put("sn", "sn-" + orders.size()).toString();
            } catch (Exception e) {
                answer = "{\"code\":400}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }
}
