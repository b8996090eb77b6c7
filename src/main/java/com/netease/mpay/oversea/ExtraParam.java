/*
 * Encrypted preferences under the "com.netease.mpay.extra." prefix; when readable, extraValue
 * holds PathUtils' path, otherwise null.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class ExtraParam extends EncryptedPreferences {
    protected final String extraValue;

    protected ExtraParam(Context context, String path,boolean readable) {
        super(context, path, "com.netease.mpay.extra.");
        if (readable) {
            extraValue = PathUtils.getPath(context, path);
        } else {
            extraValue = null;
        }
    }
}
