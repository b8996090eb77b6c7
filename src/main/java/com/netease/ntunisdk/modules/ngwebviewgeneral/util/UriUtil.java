/*
 * String checks on URIs: scheme tests, an image file extension taken from a data URI or a path,
 * and query parameter reading that turns parse failures into null.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtil {
    public static boolean isHttpOrHttps(String uri) {
        return uri != null && (uri.regionMatches(true, 0, "http://", 0, 7) || uri.regionMatches(true, 0, "https://", 0, 8));
    }

    public static boolean isLocalFile(String uri) {
        return uri != null && (uri.startsWith("/") || uri.startsWith("file://"));
    }

    /** ".png" for "data:image/png;base64,..." or ".../a.png?x=1"; null when none is named */
    public static String extractImageFormat(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("data:image/")) {
            int end = uri.indexOf(';');
            // Index 11 is the length of "data:image/", so "data:image/png;base64,..." yields
            // ".png". No ';', or a ';' right after the slash, yields null.
            return end > 11 ? "." + uri.substring(11, end) : null;
        }
        // The query and fragment are cut off first, so "a.png?x=1.5" isn't read as ".5".
        String path = uri.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash and not be the last character, so "/dir.v2/file"
        // and "a." both give null.
        return dot > path.lastIndexOf('/') && dot < path.length() - 1 ? path.substring(dot) : null;
    }

    /** a parameter of the url's query, decoded; null when absent */
    public static String getQueryParameter(String url, String key) {
        try {
            // An opaque uri such as "mailto:x" makes getQueryParameter throw
            // UnsupportedOperationException, and a null url throws as well; the catch turns both
            // into null.
            return Uri.parse(url).getQueryParameter(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
