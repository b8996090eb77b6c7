/*
 * Holds a login session's account, name, token, type, remember flag, source and mode. It converts
 * them to and from JSON bytes through JsonCodec as a flat string map with numeric string keys.
 * Unknown keys survive a round trip in extras, because decode removes each known key and keeps the
 * rest.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.HashMap;

public class ParamsPacket {
    public String account;
    public String name;
    public LoginType type;
    public String sessionToken;
    public boolean remember;
    public int source;
    public int mode;
    public HashMap<String, String> extras;

    public ParamsPacket(String account, String name, String sessionToken, int source, int mode, LoginType type, boolean remember) {
        this.account = account;
        this.name = name;
        this.type = type;
        this.sessionToken = sessionToken;
        this.remember = remember;
        this.source = source;
        this.mode = mode;
        this.extras = new HashMap<>();
    }

    // fixed keys are written after the extras so they take precedence
    public byte[] encode() {
        HashMap<String, String> packet = new HashMap<>();
        if (this.extras != null) {
            packet.putAll(extras);
        }
        packet.put("4", account);
        packet.put("1", name);
        packet.put("3", sessionToken);
        // type must be non-null because its code is read here. The numbers are written as decimal
        // strings and remember as "1" or "0".
        packet.put("2", String.valueOf(type.getCode()));
        packet.put("5", remember ? "1" : "0");
        packet.put("7", mode + "");
        packet.put("6", source + "");

        return JsonCodec.encode(packet);
    }

    public static ParamsPacket decode(byte[] bs) {
        HashMap<String, String> readPacket;
        try {
            // A payload that is not a string map yields null rather than throwing. An empty map
            // also yields null.
            readPacket = JsonCodec.castMap((HashMap<String, Object>) JsonCodec.decode(bs), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        if (readPacket == null || readPacket.isEmpty()) {
            return null;
        }
        boolean remember;
        {
            String value = readPacket.remove("5");
            // Any non-empty value other than "0" counts as true, so "1" and "yes" both set
            // remember. A missing key leaves it false.
            remember = !TextUtils.isEmpty(value) && !value.equals("0");
        }
        LoginType type;
        {
            String typeString = readPacket.remove("2");
            // A missing or unparsable type, such as "abc", leaves UNKNOWN.
            type = LoginType.UNKNOWN;
            if (!TextUtils.isEmpty(typeString)) {
                try {
                    type = LoginType.fromCode(Integer.parseInt(typeString));
                } catch (Exception e) {
                }
            }
        }
        // These defaults apply when the key is absent or not an integer; for example, a mode of
        // "x" leaves mode at 2.
        int source = 102;
        int mode = 2;
        {
            String srcString = readPacket.remove("6");
            if (!TextUtils.isEmpty(srcString)) {
                try {
                    source = Integer.parseInt(srcString);
                } catch (Exception e) {
                }
            }
            String modeString = readPacket.remove("7");
            if (!TextUtils.isEmpty(modeString)) {
                try {
                    mode = Integer.parseInt(modeString);
                } catch (Exception e) {
                }
            }
        }
        ParamsPacket packet = new ParamsPacket(
                readPacket.remove("4"),
                readPacket.remove("1"),
                readPacket.remove("3"),
                source,
                mode,
                type,
                remember
        );
        // The keys left after the known ones were removed become extras, replacing the empty map
        // the constructor made.
        packet.extras = readPacket;
        return packet;
    }
}
