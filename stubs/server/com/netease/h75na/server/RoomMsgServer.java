/*
 * Stand-in for the CC room-message servers (the address list over HTTP and the room websocket), which can't be had:
 * both on 127.0.0.1. GET /serviceip answers {"code":"OK","data":{"addr_list":[<this websocket>]}}; the websocket at
 * /websocket answers regist, sub and unsub with code OK and keeps each connection's groups, so that push(group, msg)
 * reaches the subscribers of that group. Anything else sent is echoed back.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomMsgServer extends WebSocketServer {
    /** Every text a client sent, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private HttpServer http;

    public RoomMsgServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts both servers and returns the address-list URL. */
    public String startAll() throws Exception {
        start();
        started.await(10, TimeUnit.SECONDS);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/serviceip", exchange -> {
            byte[] body = String.format("{\"code\":\"OK\",\"data\":{\"addr_list\":[\"%s\"]}}", wsAddress())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/serviceip";
    }

    public String wsAddress() {
        return "127.0.0.1:" + getPort();
    }

    public void stopAll() throws Exception {
        if (http != null) http.stop(0);
        stop(1000);
    }

    public void push(String group, String message) {
        for (WebSocket conn : getConnections()) {
            Set<String> groups = conn.getAttachment();
            if (groups != null && groups.contains(group)) conn.send(message);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new HashSet<String>());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        JSONObject msg;
        try {
            msg = new JSONObject(message);
        } catch (Exception e) {
            conn.send(message);
            return;
        }
        String cmd = msg.optString("cmd");
        Set<String> groups = conn.getAttachment();
        JSONArray list = msg.optJSONObject("data") == null ? null : msg.optJSONObject("data").optJSONArray("groups");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (cmd.equals("sub")) groups.add(list.optString(i));
            if (cmd.equals("unsub")) groups.remove(list.optString(i));
        }
        if (cmd.equals("regist") || cmd.equals("sub") || cmd.equals("unsub")) {
            conn.send(String.format("{\"cmd\":\"%s\",\"code\":\"OK\",\"context\":%d}", cmd, msg.optInt("context")));
        } else if (!cmd.equals("heartbeat")) {
            conn.send(message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
