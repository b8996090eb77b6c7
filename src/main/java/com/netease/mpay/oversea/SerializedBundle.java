/*
 * Stores a device record as bytes. toBytes puts the three fields under the keys "0", "1" and "2"
 * of a string map, writes the payload as hex, and encodes the map with JsonCodec. fromBytes
 * reverses that, and returns null when decoding throws or gives an empty map.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;

// The device record: the id the server gave this device, its key and the game it belongs to.
public class SerializedBundle {
    public String sessionId;
    public byte[] payload;
    public String token;

    public boolean hasPayload() {
        return payload != null && payload.length > 0;
    }

    public byte[] toBytes() {
        HashMap<String, String> o = new HashMap<String, String>();
        o.put("0", sessionId);
        o.put("1", payload == null ? null : CryptoUtils.bytesToHex(payload));
        o.put("2", token);
        return JsonCodec.encode(o);
    }

    public static SerializedBundle fromBytes(byte[] bytes) {
        HashMap<String, String> o;
        try {
            // A decoded value that is not a HashMap fails the cast with a ClassCastException,
            // which is caught below like any other runtime failure of decoding.
            o = JsonCodec.castMap((HashMap) JsonCodec.decode(bytes), String.class, String.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (o == null || o.isEmpty()) {
            return null;
        }
        SerializedBundle bundle = new SerializedBundle();
        bundle.sessionId = o.get("0");
        String payload = o.get("1");
        bundle.payload = payload == null ? null : CryptoUtils.hexToBytes(payload);
        bundle.token = o.get("2");
        return bundle;
    }

    @Override
    public String toString() {
        // Only whether a payload is present goes into the text, never its bytes.
        return "SerializedBundle{sessionId=" + sessionId + ", token=" + token + ", hasPayload=" + hasPayload() + "}";
    }
}
