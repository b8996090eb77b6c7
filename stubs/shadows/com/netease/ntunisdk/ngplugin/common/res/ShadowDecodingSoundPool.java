/*
 * Stand-in for the device's sound decoder: a sound loaded from an asset's file descriptor is reported loaded, as a
 * device reports it once decoded (Robolectric's SoundPool never finishes such a load). It keeps where in the APK each
 * sound id's bytes start, and the ids played.
 */
package com.netease.ntunisdk.ngplugin.common.res;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowDecodingSoundPool extends ShadowSoundPool {
    public static final Map<Integer, Long> offsets = new ConcurrentHashMap<>();
    public static final List<Integer> played = new CopyOnWriteArrayList<>();
    private static final AtomicInteger ids = new AtomicInteger();
    @RealObject
    private SoundPool pool;
    private SoundPool.OnLoadCompleteListener loadListener;

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        loadListener = listener;
        super.setOnLoadCompleteListener(listener);
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        final int id = ids.incrementAndGet();
        offsets.put(id, afd.getStartOffset());
        final SoundPool.OnLoadCompleteListener listener = loadListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(pool, id, 0));
        }
        return id;
    }

    @Override
    @Implementation
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        played.add(soundId);
        return super._play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
