/*
 * Turns an object into bytes with Java object serialization, and turns the bytes back into an
 * object. It also offers checked casts of a decoded map or list into typed HashMap or ArrayList
 * copies. The many alias methods each call one of encode, the byte decode or the two typed
 * decodes. encrypt and decrypt pass to CipherUtils with a string key, so a store can encode then
 * encrypt, and later decrypt then decode in the reverse order.
 */
package com.netease.mpay.oversea;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login SDK's record format: maps, lists, strings and byte arrays to bytes and back (the stores call it under
 * several names), typed views of what comes back (a wrong type throws ClassCastException), and the stores' cipher.
 */
public class JsonCodec {
    public static byte[] encode(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed, and so flushed, before toByteArray reads the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            Logger3.logException(e);
            return null;
        }
        return bytes.toByteArray();
    }

    /** what encode wrote, or null when the bytes are not a record */
    public static Object decode(byte[] data) {
        // null in gives null out, the same answer as bytes that fail to read, so callers can't
        // tell the two apart.
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger3.logDebug("JsonCodec: not a record: " + e);
            return null;
        }
    }

    public static <K, V> HashMap<K, V> decode(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
        if (map == null) {
            return null;
        }
        // Each key and value is checked with Class.cast into a fresh map. A null passes the cast.
        // One wrong type throws ClassCastException out of the loop, and no map is returned.
        HashMap<K, V> typed = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            typed.put(keyType.cast(entry.getKey()), valueType.cast(entry.getValue()));
        }
        return typed;
    }

    public static <T> ArrayList<T> decode(List<?> list, Class<T> type) {
        if (list == null) {
            return null;
        }
        // Works like the map form, for lists: order is kept, nulls pass, and a wrong element
        // throws ClassCastException.
        ArrayList<T> typed = new ArrayList<>();
        for (Object item : list) {
            typed.add(type.cast(item));
        }
        return typed;
    }

    public static byte[] serialize(Object value) {
        return encode(value);
    }

    public static byte[] toBytes(Object value) {
        return encode(value);
    }

    public static Object deserialize(byte[] data) {
        return decode(data);
    }

    public static Object fromBytes(byte[] data) {
        return decode(data);
    }

    public static <K, V> HashMap<K, V> toMap(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
        return decode(map, keyType, valueType);
    }

    public static <K, V> HashMap<K, V> castMap(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
        return decode(map, keyType, valueType);
    }

    public static <K, V> HashMap<K, V> typedMap(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
        return decode(map, keyType, valueType);
    }

    public static <K, V> HashMap<K, V> checkedMap(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
        return decode(map, keyType, valueType);
    }

    public static <K, V> HashMap<K, V> decodeTyped(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
        return decode(map, keyType, valueType);
    }

    public static <K, V> HashMap<K, V> deserializeMap(Map<?, ?> map, Class<K> keyType, Class<V> valueType) {
        return decode(map, keyType, valueType);
    }

    public static <T> ArrayList<T> toList(List<?> list, Class<T> type) {
        return decode(list, type);
    }

    public static <T> ArrayList<T> castList(List<?> list, Class<T> type) {
        return decode(list, type);
    }

    public static <T> ArrayList<T> typedList(List<?> list, Class<T> type) {
        return decode(list, type);
    }

    public static <T> ArrayList<T> checkedList(List<?> list, Class<T> type) {
        return decode(list, type);
    }

    /**
     * The string key goes to CipherUtils, which hashes it with CryptoUtils.md5 into the AES key. A
     * null key or null data gives null.
     */
    public static byte[] encrypt(byte[] data, String key) {
        return CipherUtils.encrypt(data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return CipherUtils.decrypt(data, key);
    }
}
