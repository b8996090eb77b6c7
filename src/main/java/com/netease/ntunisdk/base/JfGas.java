/*
 * Talks to the pay server with JSON POSTs. request joins the JF_GAS3_URL prop with a path and
 * returns the answer text, or a small {"code":-1} JSON on any failure. createOrder and
 * queryProduct each run request on a new thread and call their callback on that thread, not the
 * main one.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JF pay server (gas3, at the config's JF_GAS3_URL): creates an order for a product and gives the game's
 * product list, which it registers in OrderInfo
 */
public class JfGas {
    private static final String TAG = "UniSDK JfGas";

    public interface CreateOrderCallback {
        void callbackResult(String result);
    }

    public interface QueryProductCallback {
        void callbackResult();
    }

    private final SdkBase mSdk;

    public JfGas(SdkBase sdk) {
        mSdk = sdk;
    }

    /**
     * Blocks for up to 15 s to connect and 15 s per read, so it runs only on the worker threads
     * below.
     */
    private String request(String path, JSONObject body) {
        String base = mSdk.getPropStr("JF_GAS3_URL");
        // Without a base URL no request is made and the error JSON comes back.
        if (TextUtils.isEmpty(base)) {
            return "{\"code\":-1,\"msg\":\"no JF_GAS3_URL\"}";
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(base + path).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // HttpURLConnection.getInputStream throws on an error status, so a 404 ends in the
            // catch below as code -1 with msg "FileNotFoundException".
            try (InputStream in = con.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, len);
                }
            }
            // The answer is decoded as UTF-8 whatever its headers say.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            UniSdkUtils.w(TAG, path + ": " + e);
            // The simple class name holds no quotes, so this stays valid JSON.
            return "{\"code\":-1,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /** Asks the server for an order id (answer {"code":200,"sn":...}) */
    public void createOrder(final OrderInfo orderInfo, final CreateOrderCallback callback) {
        new Thread(() -> {
            JSONObject body = OrderInfo.obj2Json(orderInfo);
            try {
                // The order's JSON gets gameid and channel added before it is sent.
                body.put("gameid", mSdk.getPropStr("JF_GAMEID"));
                body.put("channel", mSdk.getChannel());
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "createOrder: " + e);
            }
            String result = request("/createorder", body);
            // With a null callback the request is still sent, and the answer is then dropped.
            if (callback != null) {
                callback.callbackResult(result);
            }
        }).start();
    }

    /** Registers the game's products (answer {"products":[{"pid","name","price","sdk_pids":{channel:pid}}]}) */
    public void queryProduct(final QueryProductCallback callback) {
        new Thread(() -> {
            try {
                // A failure JSON has no products, so nothing is registered and the callback still
                // runs.
                JSONObject answer = new JSONObject(request("/queryproduct",
                        new JSONObject().put("gameid", mSdk.getPropStr("JF_GAMEID"))));
                JSONArray products = answer.optJSONArray("products");
                for (int i = 0; products != null && i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    Map<String, String> sdkPids = new HashMap<>();
                    JSONObject pids = p.optJSONObject("sdk_pids");
                    // Without sdk_pids the iterator is null and the product gets an empty map.
                    for (Iterator<String> it = pids == null ? null : pids.keys(); it != null && it.hasNext(); ) {
                        String channel = it.next();
                        sdkPids.put(channel, pids.optString(channel));
                    }
                    // A missing price becomes 0, and a pid registered before is replaced.
                    OrderInfo.regProduct(p.optString("pid"), p.optString("name"), (float) p.optDouble("price", 0), sdkPids);
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "queryProduct: " + e);
            }
            if (callback != null) {
                callback.callbackResult();
            }
        }).start();
    }
}
