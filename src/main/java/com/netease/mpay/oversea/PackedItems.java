/*
 * Serializes a list of SessionRecord objects into bytes and back. toBytes encodes each record's
 * bytes into one list with JsonCodec and hex-encodes the result as the single entry "0" of a map,
 * then encodes that map. fromBytes reverses the steps: it returns null for a failed decode or a
 * missing or empty entry, and skips records that SessionRecord.fromBytes rejects.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PackedItems {

    public ArrayList<SessionRecord> items;

    public PackedItems() {
        items = new ArrayList<SessionRecord>();
    }

    public byte[] toBytes() {
        ArrayList<byte []> list = new ArrayList<byte[]>();

        // A null list is written as an empty list, so fromBytes still finds entry "0".
        if (null != items) {
            for (SessionRecord item : items) {
                list.add(item.toBytes());
            }
        }
        HashMap<String, String> dict = new HashMap<String, String>();
        dict.put("0", CryptoUtils.bytesToHex(JsonCodec.encode(list)));

        return JsonCodec.encode(dict);

    }

    public static PackedItems fromBytes(byte[] encoded) {
        HashMap<String, String> dict = null;
        try {
            HashMap raw = (HashMap) JsonCodec.decode(encoded);
            dict = JsonCodec.decode(raw, String.class, String.class);
            if ((null == dict) || dict.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        // Only entry "0" is read; any other keys in the map are ignored.
        String value = dict.remove("0");
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        ArrayList<byte []> list = null;
        try {
            ArrayList rawItems = (ArrayList) JsonCodec.decode(CryptoUtils.hexToBytes(value));
            list = JsonCodec.decode(rawItems, byte[].class);
        } catch (Exception e) {
            return null;
        }
        PackedItems packedItem = new PackedItems();
        // Records that fail to decode are dropped, so the result can hold fewer items than were
        // written.
        if (null != list) {
            for (byte[] item : list) {
                SessionRecord session = SessionRecord.fromBytes(item);
                if (null != session) {
                    packedItem.items.add(session);
                }
            }
        }

        return packedItem;
    }
}
