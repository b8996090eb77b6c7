/*
 * Keeps a static cache of zzda instances, shared by the factory zza(Context, String) and the reset
 * method zzc(). Both use the class lock, so lookups and clearing never overlap. Each cached entry
 * holds SharedPreferences and a change listener.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class zzda implements zzck {

    private static final Map<String, zzda> zza = new ArrayMap();
    private SharedPreferences.OnSharedPreferenceChangeListener zzc;
    private SharedPreferences zzb;

    static zzda zza(Context context, String s) {
        if (zzcc.zza()) {
            throw null;
        } else {
            // Same lock as the static synchronized zzc(), so a lookup cannot see a cache half
            // cleared.
            synchronized (zzda.class) {
                zzda cached = zza.get(null);
                if (cached != null) {
                    return cached;
                }
                // Disk reads are allowed only for this block, and the finally restores the
                // caller's policy whichever way the block exits.
                StrictMode.ThreadPolicy threadpolicy = StrictMode.allowThreadDiskReads();
                try {
                    throw null;
                } finally {
                    StrictMode.setThreadPolicy(threadpolicy);
                }
            }
        }
    }

    static synchronized void zzc() {
        Map<String, zzda> map = zza;
        for (zzda cached : zza.values()) {
            SharedPreferences preferences = cached.zzb;
            SharedPreferences.OnSharedPreferenceChangeListener listener = cached.zzc;
            throw null;
        }

        map.clear();
    }

    @Override
    public final Object zzb(String s) {
        throw null;
    }
}
