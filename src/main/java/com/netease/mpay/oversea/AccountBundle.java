/*
 * Converts a session token and a list of login entries to bytes and back. toBytes puts the token
 * under key "0" and the list, written as JSON array text, under key "1", and then encodes the map.
 * fromBytes reads those same two keys back.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountBundle {
    public String token = null;
    public List<ExLoginInfo> items = new ArrayList<>();

    public byte[] toBytes() {
        HashMap<String, Object> o = new HashMap<>();
        o.put("0", token);
        o.put("1", ExLoginDataUtil.toJsonArray(items).toString());
        return JsonCodec.encode(o);
    }

    /**
     * Never throws. Null input, a decoded value that can't be cast to a String-to-String map, or
     * an empty map each give an empty bundle, and list text that isn't a valid JSON array gives an
     * empty item list.
     */
    public static AccountBundle fromBytes(final byte[] bytes) {
        if (bytes == null) {
            return new AccountBundle();
        }
        HashMap<String, String> o;
        try {
            o = JsonCodec.castMap((HashMap) JsonCodec.decode(bytes), String.class, String.class);
        } catch (ClassCastException e) {
            return new AccountBundle();
        }

        if (o == null || o.isEmpty()) {
            return new AccountBundle();
        }

        AccountBundle bundle = new AccountBundle();
        bundle.token = o.remove("0");

        JSONArray a;
        try {
            a = new JSONArray(o.remove("1"));
        } catch (JSONException e) {
            a = new JSONArray();
        }
        bundle.items = ExLoginDataUtil.parseLoginList(a);
        return bundle;
    }
}
