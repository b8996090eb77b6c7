package com.netease.cc.org.webrtc.voiceengine;

import com.netease.cc.org.webrtc.Logging;

public class WebRtcAudioTrack {
    private static final String TAG = "WebRtcAudioTrack";

    // true while a phone call holds the audio device
    private static volatile boolean inPhoneCall = false;

    public static void setPhoneState(boolean calling) {
        Logging.d(TAG, "setPhoneState " + calling);
        inPhoneCall = calling;
    }
}
