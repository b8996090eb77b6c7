/*
 * Immutable pair of strings. isValid is true only when both first and second are non-null and
 * non-empty.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

public class CredentialPair {
    public final String first;
    public final String second;

    public CredentialPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second);
    }
}
