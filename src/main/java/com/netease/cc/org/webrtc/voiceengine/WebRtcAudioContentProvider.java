/*
 * Installs the app-wide audio lifecycle tracking from onCreate, which Android runs for a
 * registered provider while the app process starts; every query, insert, update, delete and type
 * call returns an empty result of 0 or null.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WebRtcAudioContentProvider extends ContentProvider {
    public WebRtcAudioContentProvider() {
    }

    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public boolean onCreate() {

        Context context = getContext();
        if (context != null) {
            WebRtcAudioInitializer.getInstance(context).init();
        }
        // Returning false reports the provider as not loaded, but the initializer above has
        // already run by this point.
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
