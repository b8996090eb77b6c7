/*
 * Reads the Google advertising id by binding Google Play services' advertising id service and
 * calling it over a raw Binder transaction on a fresh thread, then keeps the value in sGaid. init
 * must run first: until sContext is set, getCachedGaid returns null without trying. Every result,
 * a failure included as "", goes through done, which stores it and then calls the caller's
 * callback.
 */
package com.netease.ntunisdk.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * The Google advertising id (GAID), read once from Google Play services' advertising id service and then kept
 */
public class GaidUtils {
    private static final String TAG = "UniSDK GaidUtils";

    public interface Callback {
        void done(String gaid);
    }

    private static Context sContext = null;
    private static String sGaid = null;

    public static void init(Context ctx) {
        sContext = ctx.getApplicationContext();
    }

    /**
     * The kept GAID, or null while it is not read yet: then it is read and handed to the callback ("" when
     * Google Play services can't give it)
     */
    public static String getCachedGaid(final Callback callback) {
        // Once done has run sGaid is non-null, so later calls return it at once; each call made
        // while a read is still pending starts another bind.
        if (sGaid != null || sContext == null) {
            return sGaid;
        }
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                new Thread(() -> {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    String gaid = "";
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        binder.transact(1, data, reply, 0);
                        reply.readException();
                        gaid = reply.readString();
                    } catch (Exception e) {
                        UniSdkUtils.w(TAG, "read gaid: " + e);
                    } finally {
                        data.recycle();
                        reply.recycle();
                        // Inside the lambda this is the enclosing ServiceConnection, so the same
                        // connection that was bound is unbound, even when the transaction throws.
                        sContext.unbindService(this);
                    }
                    // The callback runs on this background thread, not on the caller's thread.
                    done(gaid, callback);
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!sContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            UniSdkUtils.w(TAG, "Google Play services can't give the gaid");
            // When the bind fails the callback runs synchronously, so this call already returns
            // "".
            done("", callback);
        }
        return sGaid;
    }

    private static void done(String gaid, Callback callback) {
        sGaid = gaid == null ? "" : gaid;
        if (callback != null) {
            callback.done(sGaid);
        }
    }
}
