/*
 * Stand-in for the downloader library's context holder: the first call with a context keeps its application context,
 * later calls (with null) hand it on.
 */
package com.dev.downloader.utils;

import android.content.Context;

public class ContextRef {
    private static ContextRef instance;
    private final Context context;

    private ContextRef(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ContextRef getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new ContextRef(context);
        }
        return instance;
    }

    public Context get() {
        return context;
    }
}
