/*
 * Wraps one CCMiniMusicPlayer behind a lazily created shared instance and passes playback commands
 * and queries straight to it. The player reports through one AudioListener built in the
 * constructor. Raw audio, volume changes and the start format go to the registered
 * MusicDataHandler. Play end, errors and start go to the state listener, and state changes are
 * only logged. Each receiver is a single slot that a new registration replaces.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.content.Context;
import android.util.Log;

public class CCMiniMusicManager {
    private static CCMiniMusicManager _instance = null;
    private CCMiniMusicPlayer mPlayer;
    private CCMiniMusicStateListener mStateListener = null;
    private MusicDataHandler mDataHandler = null;


    private CCMiniMusicManager(Context context) {
        // The listener reads mDataHandler and mStateListener at each callback, so receivers
        // registered after construction still get events; while a slot is null its events are
        // dropped.
        mPlayer = new CCMiniMusicPlayer(context, new CCMiniMusicPlayer.AudioListener() {
            @Override
            public void onAudioData(byte[] data, int length) {
                if (mDataHandler != null) {
                    mDataHandler.onMusicData(data, length);
                }
            }

            @Override
            public void onVolumeChange(float volume) {
                if (mDataHandler != null) {
                    mDataHandler.onVolumeChange(volume);
                }
            }

            @Override
            public void onStateChange(int state) {
                Log.i("[CCMiniMusicPlayer]", "onStateChange " + state);
            }

            @Override
            public void onPlayEnd(String path) {
                Log.i("[CCMiniMusicPlayer]", "onPlayEnd " + path);
                if (mStateListener != null) {
                    mStateListener.onPlayEnd(path);
                }
            }

            @Override
            public void onError(int error) {
                Log.i("[CCMiniMusicPlayer]", "onError " + error);
                if (mStateListener != null) {
                    mStateListener.onError(error);
                }
            }

            @Override
            public void onMusicStart(int sampleRate, int channels) {
                Log.i("[CCMiniMusicPlayer]", "onMusicStart " + sampleRate + " " + channels);
                // The data handler gets the sample rate and channel count before the state
                // listener hears that playback started.
                if (mDataHandler != null) {
                    mDataHandler.onMusicStart(sampleRate, channels);
                }
                if (mStateListener != null) {
                    mStateListener.onMusicStart();
                }
            }
        });

    }

    public static CCMiniMusicManager getMusicManager(Context context) {
        CCMiniMusicManager manager;
        // The check and the creation both run under the class lock, so concurrent first calls
        // build only one instance; once an instance exists, the context passed on later calls is
        // ignored.
        synchronized (CCMiniMusicManager.class) {
            if (_instance == null) {
                synchronized (CCMiniMusicManager.class) {
                    _instance = new CCMiniMusicManager(context);
                }
            }
            manager = _instance;
        }
        return manager;
    }

    /**
     * 播放本地/网络音频
     */
    public void play(String url) {
        mPlayer.play(url);
    }

    /**
     * 设置播放过程中事件监听器
     */
    public void setStateListener(CCMiniMusicStateListener listener) {
        this.mStateListener = listener;
    }

    /**
     * 注册音频数据回调接口
     */
    public void registerMusicDataHandler(MusicDataHandler handler) {
        this.mDataHandler = handler;
    }

    /**
     * 取消注册音频数据回调接口
     */
    public void unregisterMusicDataHandler(MusicDataHandler handler) {
        // The slot is cleared only if the given handler is the one registered, so an unregister
        // from an older handler cannot remove a newer one.
        if (mDataHandler == handler) {
            this.mDataHandler = null;
        }
    }

    /**
     * 暂停本地/网络音频
     */
    public void pause() {
        mPlayer.pause();
    }

    /**
     * 恢复播放本地/网络音频
     */
    public void resume() {
        mPlayer.resume();
    }

    /**
     * 停止本地/网络音频
     */
    public void stop() {
        mPlayer.stop();
    }

    /**
     * 获得当前音频声道数
     */
    public int getChannels() {
        return mPlayer.getChannels();
    }

    /**
     * 获得音频总时长(单位us)
     */
    public long getMusicDurationUs() {
        return mPlayer.getMusicDurationUs();
    }

    /**
     * 获得当前进度(单位ms)
     */
    public long getMusicTsMs() {
        // Progress is in milliseconds while duration is in microseconds, so convert before
        // comparing: a 3-minute track reports 180,000,000 us total but 180,000 ms at its end.
        return mPlayer.getMusicTsMs();
    }

    /**
     * 获取音频播放音量
     *
     * @return 混音音量
     */
    public float getMusicVolume() {
        return mPlayer.getMusicVolume();
    }

    /**
     * 获得当前音频采样率
     */
    public int getSampleRate() {
        return mPlayer.getSampleRate();
    }

    /**
     * 设置混音音量
     */
    public void setVolume(float leftVolume) {
        mPlayer.setVolume(leftVolume);
    }

    /**
     * 释放媒体资源
     */
    public void release() {
        // The instance is cleared before the player is released, so a later getMusicManager builds
        // a new manager and player instead of returning this released one.
        synchronized (CCMiniMusicManager.class) {
            _instance = null;
        }
        mPlayer.release();
    }

    public interface MusicDataHandler {
        void onMusicData(byte[] data, int length);

        void onVolumeChange(float volume);

        void onMusicStart(int sampleRate, int channels);
    }


}
