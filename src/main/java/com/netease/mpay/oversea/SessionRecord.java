/*
 * Session data (account name, timestamp, user id, token) serialized with JsonCodec as a map with
 * string keys "0" to "3", and read back by fromBytes.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionRecord {
    public long timestamp = 0;
    public String accountName;
    public String userId;
    public String token;

    /**
     * Keys: "0" account name, "1" timestamp as decimal text (1500 becomes "1500"), "2" user id,
     * "3" token.
     */
    public byte[] toBytes() {
        Map<String, String> map = new HashMap<>();
        map.put("0", accountName);
        map.put("1", timestamp + "");
        map.put("2", userId);
        map.put("3", token);
        byte[] bytes = JsonCodec.serialize(map);
        return bytes;
    }

    public static SessionRecord fromBytes(byte[] bytes) {
        Map<String, String> rawValue = null;
        try {
            // A decoded value that isn't a HashMap fails the cast and yields null instead of a
            // record.
            rawValue = JsonCodec.deserializeMap((HashMap<?, ?>) JsonCodec.deserialize(bytes), String.class, String.class);
        } catch (ClassCastException exception) {
            return null;
        }
        SessionRecord record = new SessionRecord();
        record.accountName = rawValue.remove("0");
        record.userId = rawValue.remove("2");
        record.token = rawValue.remove("3");
        String value = rawValue.remove("1");
        // A missing, empty or non-numeric timestamp becomes the current time.
        if (!TextUtils.isEmpty(value)) {
            try {
                record.timestamp = Long.valueOf(value);
            } catch (NumberFormatException e) {
                record.timestamp = System.currentTimeMillis();
            }
        } else {
            record.timestamp = System.currentTimeMillis();
        }
        return record;
    }

}
