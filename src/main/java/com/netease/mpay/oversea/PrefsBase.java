/*
 * Passes the seed and a fixed package-style string to EncryptedPreferences, and keeps the
 * preferences name that PathUtils derives from the context and seed for subclasses.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class PrefsBase extends EncryptedPreferences {
    protected final String prefsName;

    protected PrefsBase(Context context, String randomSeed) {
        super(context, randomSeed, "com.netease.mpay.");
        this.prefsName = PathUtils.getPrefsName(context, randomSeed);
    }
}
