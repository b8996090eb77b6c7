/*
 * Stand-in for the CC voice native library's side of WebRtcAudioRouting: records the events that
 * nativeSendEvent would hand to the native audio engine.
 */
package com.netease.cc.org.webrtc.voiceengine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebRtcAudioRouting.class)
public class ShadowWebRtcAudioRouting {
    /** Each event as {nativeInstance, event, arg}. */
    public static final List<long[]> events = new CopyOnWriteArrayList<>();

    @Implementation
    protected void nativeSendEvent(long nativeInstance, int event, int arg) {
        events.add(new long[]{nativeInstance, event, arg});
    }
}
