/*
 * Stand-in for the CC fork of ijkplayer's IjkMediaPlayer (outside code, not served in this form). It plays a local
 * file through android.media.MediaPlayer and reports prepare, buffering, completion (with the local loop count) and
 * errors to the listeners. There is no renderer: the texture ids are kept and each started frame is announced through
 * OnRequestUpdateTexture. A CC live room (StartPlay with app key and room) needs the CC live CDN, which can't be had:
 * it is reported as an error.
 */
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.util.Log;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    public static final int MEDIA_ERROR_LIVE_UNAVAILABLE = -1004;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestUpdateTexture mOnRequestUpdateTexture;
    private onGetVbrListListener mOnGetVbrListListener;
    private onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener;
    private onReportStatics mOnReportStatics;
    private int mTextureId;
    private int mLoopsLeft = 1;
    private float mVolume = 1.0f;
    private boolean mLogEnabled;

    public IjkMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
            start();
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> mOnErrorListener != null && mOnErrorListener.onError(this, what, extra));
        mPlayer.setOnCompletionListener(mp -> {
            if (--mLoopsLeft > 0) {
                mPlayer.seekTo(0);
                start();
            } else if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        });
    }

    /** The name of a hardware H.264 decoder, or "" when the device has none. */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() || info.isSoftwareOnly()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) return info.getName();
            }
        }
        return "";
    }

    public void setDevMode(int mode) {
    }

    public void setLogEnabled(boolean enable) {
        mLogEnabled = enable;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) {
        mOnRequestUpdateTexture = l;
    }

    public void setOnGetVbrListListener(onGetVbrListListener l) {
        mOnGetVbrListListener = l;
    }

    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) {
        mNotifyIsFreeStreamListener = l;
    }

    public void setOnReportStatics(onReportStatics l) {
        mOnReportStatics = l;
    }

    public void setHardDecodeTexture(int textureId) {
        mTextureId = textureId;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public void setMediaCodecEnabled(boolean enabled) {
    }

    public void setAvCodecOption(String key, String value) {
    }

    public void setFrameDrop(int drop) {
    }

    public void setLoopLocalFileNumber(int count) {
        mLoopsLeft = Math.max(count, 1);
    }

    public int StartPlay(String appKey, String serviceKey, String domain, long ctx, String rid, String gameId, String uid, boolean panorama) {
        Log.w(TAG, "CC live room " + rid + " can't be reached here");
        if (mOnErrorListener != null) mOnErrorListener.onError(this, MEDIA_ERROR_LIVE_UNAVAILABLE, 0);
        return -1;
    }

    public int StartPlay(String path) {
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "StartPlay " + path + ": " + e);
            if (mOnErrorListener != null) mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return -1;
        }
    }

    public void updateTextureContent() {
        if (mLogEnabled) Log.d(TAG, "updateTextureContent " + mTextureId);
    }

    public void setMuted(int mute) {
        float volume = mute != 0 ? 0.0f : mVolume;
        mPlayer.setVolume(volume, volume);
    }

    public void setVolume(float left, float right) {
        mVolume = left;
        mPlayer.setVolume(left, right);
    }

    public void OpenCCApp(Activity activity, String appKey) {
        Log.w(TAG, "OpenCCApp: the CC app is not part of this build");
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    public void start() {
        mPlayer.start();
        if (mOnRequestUpdateTexture != null) mOnRequestUpdateTexture.onRequestUpdateTexture();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }
}
