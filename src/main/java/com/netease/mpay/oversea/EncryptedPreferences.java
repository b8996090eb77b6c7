/*
 * Opens a private SharedPreferences file named by the raw prefix followed by the hex MD5 of the
 * item name. Its encrypt and decrypt helpers hand the data to JsonCodec, keyed by a name the
 * caller passes in.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class EncryptedPreferences extends NamedItem {
    protected SharedPreferences prefs;

    protected EncryptedPreferences(Context ctx, String name, String rawPrefsName) {
        super(name);
        prefs = ctx.getSharedPreferences(prefsName(name, rawPrefsName), Context.MODE_PRIVATE);
    }

    protected static String prefsName(String name, String rawPrefsName) {
        StringBuilder builder = new StringBuilder();
        builder.append(rawPrefsName);
        // getBytes uses the platform default charset, and a null name throws a
        // NullPointerException here.
        builder.append(CryptoUtils.bytesToHex(CryptoUtils.md5(name.getBytes())));
        return builder.toString();
    }

    protected byte[] decrypt(String name, byte[] data) {
        return JsonCodec.decrypt(data, name);
    }

    protected byte[] encrypt(String name, byte[] data) {
        return JsonCodec.encrypt(data, name);
    }
}
