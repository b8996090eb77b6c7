/*
 * Copies a plain-text string to the system clipboard, choosing the API by SDK level: API 11 and
 * later use ClipData with android.content.ClipboardManager, and older devices use the deprecated
 * android.text.ClipboardManager.setText.
 */
package com.netease.mpay.oversea;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
    @SuppressWarnings("deprecation")
    public static boolean copyToClipboard(Context context, String data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return copyToClipboardApi11(context, data);
        }
        android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(data);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean copyToClipboardApi11(Context context, String data) {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null, and both paths return true without checking the result.
        cm.setPrimaryClip(ClipData.newPlainText(null, data));
        return true;
    }
}
