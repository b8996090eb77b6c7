/*
 * Stand-in for the content servers the app downloads from (image and video hosts, the user-agreement list and
 * texts), which can't be had: an HTTP server on 127.0.0.1 that serves the bytes a test puts at a path.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileServer {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Starts the server and returns its base URL */
    public String start() throws Exception {
        return start(0);
    }

    /** Starts the server on the port the app's setting names (0: any free port) */
    public String start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void put(String path, byte[] body) {
        files.put(path, body);
    }

    public void stop() {
        if (http != null) http.stop(0);
    }
}
