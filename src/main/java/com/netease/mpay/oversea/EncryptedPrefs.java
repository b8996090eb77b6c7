/*
 * Wraps a RecentHistoryStore so stored values are encrypted. Each value is serialized with
 * JsonCodec, encrypted with a key from PathUtils.resolve for the identity, and hex-encoded before
 * it reaches the delegate; getAll runs the same steps in reverse. The delegate is named by the hex
 * MD5 of suffix followed by identity. hasAccount and getAccounts pass straight through without
 * encryption.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EncryptedPrefs extends NamedItem implements AccountStore {
    private AccountStore delegate;
    private final String encryptKey;

    public EncryptedPrefs(Context context, String identity, String suffix) {
        super(identity);
        String key = buildKey(identity, suffix);
        delegate = new RecentHistoryStore(context, key);
        encryptKey = PathUtils.resolve(context, identity);
    }

    /**
     * Yields the 32 hex characters of MD5(suffix) followed by identity, so one identity with
     * different suffixes gets separate stores.
     */
    private String buildKey(String identity, String suffix) {
        byte[] digest = CryptoUtils.md5(suffix.getBytes());
        String prev = CryptoUtils.bytesToHex(digest);
        return prev + identity;
    }

    protected byte[] encrypt(String key, byte[] data) {
        return JsonCodec.encrypt(data, key);
    }

    protected byte[] decrypt(String key, byte[] data) {
        return JsonCodec.decrypt(data, key);
    }

    @Override
    public List<String> getAll() {
        List<String> accounts = delegate.getAll();
        List<String> result = new ArrayList<>();
        // Empty entries are skipped rather than decrypted, so the result can be shorter than the
        // delegate's list.
        for (String h : accounts) {
            if (TextUtils.isEmpty(h)) {
                continue;
            }
            result.add(decryptValue(h));
        }
        return result;
    }

    private String decryptValue(String encrypt) {
        byte[] bytes = CryptoUtils.hexToBytes(encrypt);
        byte[] decrypted = decrypt(encryptKey, bytes);
        String string = (String) JsonCodec.deserialize(decrypted);
        return string;
    }

    private String encryptValue(String plain) {
        byte[] serialized = JsonCodec.serialize(plain);
        byte[] encrypted = encrypt(encryptKey, serialized);
        String toStore = CryptoUtils.bytesToHex(encrypted);
        return toStore;
    }

    /**
     * Only the second argument is encrypted before delegating; identity goes through as given.
     */
    @Override
    public boolean matches(String identity, String v) {
        boolean modified = delegate.matches(identity, encryptValue(v));
        return modified;
    }

    @Override
    public boolean hasAccount(String account) {
        return delegate.hasAccount(account);
    }

    @Override
    public List<String> getAccounts() {
        return delegate.getAccounts();
    }

    /**
     * Here too the second argument is the one encrypted, and v is passed on as given.
     */
    @Override
    public boolean remove(String v, String identity) {
        boolean removed = delegate.remove(v, encryptValue(identity));
        return removed;
    }
}
