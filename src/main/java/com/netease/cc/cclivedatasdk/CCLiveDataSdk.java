/*
 * A static facade over a single websocket client. control returns 0 when a command was acted on,
 * and -1 for an unknown command, a connect without url, a send or close with no client, or
 * unparsable JSON. Client callbacks turn raw messages and connection events into strings in one
 * FIFO queue, and getData removes them one per call. Every queue access locks the class monitor.
 */
package com.netease.cc.cclivedatasdk;

import android.util.Log;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 直播数据通道：control 接收 json 命令（connect{url} / send{data} / close），
 * 连接事件和收到的数据按顺序排队，getData 每次取出一条，没有时返回空串
 */
public class CCLiveDataSdk {
    private static final String TAG = "CCLiveDataSdk";
    private static final LinkedList<String> sDataList = new LinkedList<>();
    private static CCWebSocketClient sClient = null;

    public static synchronized int control(String param) {
        try {
            JSONObject obj = new JSONObject(param);
            String cmd = obj.optString("cmd");
            // A connect without a url falls through to the -1 branch.
            if (cmd.equals("connect") && obj.has("url")) {
                if (sClient == null) {
                    // The client is built once and reused for reconnects. Its callbacks reach the
                    // queue through pushData, which is synchronized on the class.
                    sClient = new CCWebSocketClient() {
                        @Override
                        public void onConnect() {
                            pushEvent("CONNECT", "");
                        }

                        @Override
                        public void onMessage(String message) {
                            pushData(message);
                        }

                        @Override
                        public void onDisconnect(String reason) {
                            pushEvent("DISCONNECT", reason);
                        }

                        @Override
                        public void onError(int error, String message) {
                            // The code and message are joined with a space, so error 3 with
                            // message timeout gives the reason "3 timeout".
                            pushEvent("CONNECT_ERROR", error + " " + message);
                        }
                    };
                } else {
                    sClient.closeConnection(); // a connect starts afresh
                }
                sClient.createConnection(obj.getString("url"));
            } else if (cmd.equals("send") && sClient != null) {
                sClient.sendWebSocketMessage(obj.optString("data"));
            } else if (cmd.equals("close") && sClient != null) {
                sClient.closeConnection();
                // Clearing the client makes later send and close return -1, and the next connect
                // builds a new client.
                sClient = null;
            } else {
                return -1;
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "control error " + param);
            return -1;
        }
    }

    public static synchronized String getData() {
        String data = sDataList.poll();
        return data == null ? "" : data;
    }

    private static synchronized void pushData(String data) {
        sDataList.add(data);
    }

    /**
     * An event becomes a JSON object with cmd "notify", a code and a reason, so a reader can tell
     * it from a raw message, which is queued as received. A JSON failure only prints the trace and
     * queues nothing.
     */
    private static void pushEvent(String code, String reason) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "notify");
            obj.put("code", code);
            obj.put("reason", reason);
            pushData(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
