/*
 * Callbacks for a music player starting, finishing the track at a path, and failing with an error
 * code.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

public interface CCMiniMusicStateListener {
    void onPlayEnd(String path);

    void onError(int error);

    void onMusicStart();
}
