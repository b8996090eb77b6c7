/*
 * Stand-in for the ngplugin dynamic text server, which can't be had: an HTTP server on 127.0.0.1. GET
 * /text?project=P&cv=..&app_id=.. answers {"code":200,"data":{"hash","url"}} for a project a test put texts for
 * (the hash is the texts' MD5, so it changes with them), and the url serves the texts,
 * {"<language>":{"<string name>":"<text>"}}. Another project gets {"code":404}.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextServer {
    private final Map<String, String> textsByProject = new ConcurrentHashMap<>();
    private final Map<String, String> textsByHash = new ConcurrentHashMap<>();
    private HttpServer http;
    private String base;

    /** Starts the server and returns the text server URL the project key is appended to */
    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/text", exchange -> {
            String project = exchange.getRequestURI().getQuery().replaceAll("^project=([^&]*).*$", "$1");
            String texts = textsByProject.get(project);
            if (texts == null) {
                answer(exchange, "{\"code\":404}");
                return;
            }
            String hash = md5(texts);
            textsByHash.put(hash, texts);
            answer(exchange, "{\"code\":200,\"data\":{\"hash\":\"" + hash + "\",\"url\":\"" + base + "/texts/" + hash + "\"}}");
        });
        http.createContext("/texts/", exchange -> {
            String texts = textsByHash.get(exchange.getRequestURI().getPath().substring("/texts/".length()));
            if (texts == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer(exchange, texts);
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base + "/text?project=";
    }

    public void put(String project, String texts) {
        textsByProject.put(project, texts);
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
