/*
 * Drives one live-stream or local-video player that decodes into a texture owned by the game and
 * reports player events to native code as short strings. Native code registers the class through
 * initialize. It starts playback with StartLive or StartLiveWithLocalVideo, polls UpdateFrame, and
 * ends with StopLive. Only one player exists at a time, so a start call while mPlayer is set
 * returns 0. The listener fields turn player callbacks into messages such as "android:buffer:40"
 * sent through OnNotify. The static updated flag links the texture callback to UpdateFrame, and
 * message and data queries go straight to separate SDK singletons.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.ZenviVex.ZenviVex;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCLive {
    public static CCLive instance;
    private Activity mActivity = null;
    /**
     * Set by the texture callback and cleared by UpdateFrame, so several callbacks between two
     * polls still cause one texture update.
     */
    public static boolean updated = false;
    public IjkMediaPlayer mPlayer = null;
    /**
     * Applied when a local video starts and by SetLoopCount; it keeps its value across players.
     */
    public int mLoopCount = 1;

    static {
        System.loadLibrary("Game");
    }

    public CCLive(Activity activity) {
        mActivity = activity;
    }

    private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw = new IMediaPlayer.OnRequestUpdateTexture() {
        @Override
        public void onRequestUpdateTexture() {
            updated = true;
        }
    };

    /**
     * Joins the URLs with ";" and also passes the first one. For example, ["a","b"] gives "a;b"
     * and "a", and an empty list gives two empty strings.
     */
    private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = new IMediaPlayer.onGetVbrListListener() {
        public void setVbrList(List<String> urls, String jsonData) {
            String viedoUrls = "";
            String firstVpath = "";
            for (int i = 0; i < urls.size(); i++) {
                viedoUrls += urls.get(i);
                if (i < urls.size() - 1) {
                    viedoUrls += ";";
                }

                if (i == 0) {
                    firstVpath = urls.get(i);
                }
            }

            OnVbrsUpdate(viedoUrls, firstVpath);
        }
    };

    private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener() {
        public void notifyIsFreeStream(int isFree) {
            String param = "android:netfree:" + isFree;
            OnNotify(param);
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            String param = "android:buffer:" + percent;
            OnNotify(param);
        }
    };

    /**
     * Both codes go into the message; what 1 with extra -5 becomes "android:error:1:-5".
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e("Messiah CCLive", "OnErrorListener : " + what + ":" + extra);
            String param = "android:error:" + what + ":" + extra;
            OnNotify(param);
            return true;
        }
    };

    private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            String param = "android:finish:1";
            OnNotify(param);
        }
    };

    public static native void OnVbrsUpdate(String urls, String firstVpath);

    public static native void OnNotify(String str);

    private IMediaPlayer.onReportStatics mReportStaics= new IMediaPlayer.onReportStatics() {
        public void reportHttpStatics(String url) {
            String param = "android:url:" + url;
            OnNotify(param);
        }
    };

     private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {
         public void onPrepared(IMediaPlayer mp) {
             String param = "android:prepare";
             OnNotify(param);
         }
    };

    public static CCLive getInstance() {
        if (instance == null) {
            Log.e("Messiah CCLive", "instance is null");
        }
        return instance;
    }

    /**
     * Gives true only for a non-empty preferred H.264 decoder name; null and "" both give false.
     */
    public boolean IsSupportHardDec() {
        String codec = IjkMediaPlayer.getPreferH264Decoder();
        if (codec == null) {
            Log.e("Messiah CCLive", "IsSupportHardDec: null");
            return false;
        }

        Log.e("Messiah CCLive", "IsSupportHardDec: " + codec);
        return !codec.equals("");
    }

    /**
     * Returns 1 once StartPlay has been called, whatever its result, because res is only logged.
     * It returns 0 when there is no activity, when a player already exists, or when an exception
     * is caught. decType true gives the texture to hardware decoding with MediaCodec enabled.
     * False makes the player write decoded frames to the texture id with MediaCodec disabled.
     */
    public int StartLive(String appKey, String serviceKey, String domain, String rid, String gameId, String uid, long ctx, int tempH264TextureId, int textureSize, boolean decType) {
        if (mActivity == null) {
            return 0;
        }

        try {
            {
                if (mPlayer != null) {
                    return 0;
                }
                Log.e("Messiah CCLive", "StartLive Begin : " + tempH264TextureId);
                mPlayer = new IjkMediaPlayer();
                mPlayer.setDevMode(0);
                mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
                mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
                mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
                mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mPlayer.setOnErrorListener(mErrorListener);
                mPlayer.setOnCompletionListener(mCompListener);
                mPlayer.setOnReportStatics(mReportStaics);
                mPlayer.setOnPreparedListener(mPrepareListener);

                if (decType) {
                    mPlayer.setHardDecodeTexture(tempH264TextureId);
                    mPlayer.setMediaCodecEnabled(true);
                    Log.e("Messiah CCLive", "StartLive OES");
                } else {
                    mPlayer.setTextureId(tempH264TextureId);
                    mPlayer.setMediaCodecEnabled(false);
                    Log.e("Messiah CCLive", "StartLive Not OES");
                }

                int res = mPlayer.StartPlay(appKey, serviceKey, domain, ctx, rid, gameId, uid, false);
                Log.e("Messiah CCLive", "StartLive Begin res : " + res);

                return 1;
            }
        } catch (Exception e) {
            Log.e("Messiah CCLive", "StartLive Failed");
        }
        return 0;
    }

    /**
     * Same setup and return rules as StartLive, but no prepared listener is attached, so
     * "android:prepare" is never sent. The stored loop count is applied before playback starts.
     */
    public int StartLiveWithLocalVideo(String localPath, int tempH264TextureId, boolean decType) {
        if (mActivity == null) {
            return 0;
        }
        try {
            {
                if (mPlayer != null) {
                    return 0;
                }
                Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin : " + localPath);
                mPlayer = new IjkMediaPlayer();
                mPlayer.setDevMode(0);
                mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
                mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
                mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
                mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mPlayer.setOnErrorListener(mErrorListener);
                mPlayer.setOnCompletionListener(mCompListener);
                mPlayer.setOnReportStatics(mReportStaics);
                mPlayer.setLoopLocalFileNumber(mLoopCount);

                if (decType) {
                    mPlayer.setHardDecodeTexture(tempH264TextureId);
                    mPlayer.setMediaCodecEnabled(true);
                    Log.e("Messiah CCLive", "StartLiveWithLocalVideo OES");
                } else {
                    mPlayer.setTextureId(tempH264TextureId);
                    mPlayer.setMediaCodecEnabled(false);
                    Log.e("Messiah CCLive", "StartLiveWithLocalVideo Not OES");
                }

                int res = mPlayer.StartPlay(localPath);
                Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin res : " + res);

                return 1;
            }
        } catch (Exception e) {
            Log.e("Messiah CCLive", "StartLiveWithLocalVideo Failed");
        }
        return 0;
    }

    /**
     * Clears the flag before copying the frame, so a callback arriving during the update is kept
     * for the next poll.
     */
    public boolean UpdateFrame() {
        if (null != mPlayer && updated) {
            updated = false;
            mPlayer.updateTextureContent();
            return true;
        }
        return false;
    }

    /**
     * The int is passed to the player unchanged.
     */
    public void MuteLive(int mute) {
        if (null != mPlayer) {
            mPlayer.setMuted(mute);
        }
    }

    /**
     * The value is stored for later local-video starts and also applied to a running player.
     */
    public void SetLoopCount(int loopCount)
    {
        mLoopCount = loopCount;
        if(mPlayer != null)
            mPlayer.setLoopLocalFileNumber(mLoopCount);
    }

    /**
     * Does nothing until a player exists, although opening the app only needs the activity and
     * key.
     */
    public void OpenCCApp(String appKey) {
        if(mPlayer != null) {
            mPlayer.OpenCCApp(mActivity , appKey);
        }
    }

    public void SetLogEnable(boolean enable) {
        if(mPlayer != null) {
            mPlayer.setLogEnabled(enable);
        }
    }

    public int GetVideoHeight() {
        if(mPlayer != null) {
            return mPlayer.getVideoHeight();
        }
        return 0;
    }

    public int GetVideoWidth() {
        if(mPlayer != null) {
            return mPlayer.getVideoWidth();
        }
        return 0;
    }

    /**
     * Detaches four of the listeners before stopping and releasing the player. Setting mPlayer to
     * null lets the next start call create a new player.
     */
    public void StopLive() {
        if (null != mPlayer) {
            mPlayer.setOnReUpdateTextureListener(null);
            mPlayer.setOnGetVbrListListener(null);
            mPlayer.setNotifyIsFreeStreamListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            Log.e("Messiah CCLive", "StopLive");
        }
    }

    /**
     * 0 resumes playback, and any other value pauses it.
     */
    public void Pause(int isPause) {
        if(mPlayer == null) return;

        if(isPause == 0) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
    }

    /**
     * Progress is a fraction of the duration, in whatever unit getDuration reports. For example, a
     * duration of 120000 with progress 0.25 seeks to 30000.
     */
    public void Seek(float progress) {
        if(mPlayer == null) return;

        double time = (double)mPlayer.getDuration() * (double)progress;
        mPlayer.seekTo((long)time);
    }

    /**
     * The same volume is applied to both channels.
     */
    public void SetVolume(float volume) {
        if(mPlayer == null) return;

        mPlayer.setVolume(volume,volume);
    }

    public void SetAvCodecOption(String key,String param){
        if(mPlayer == null) return;
        mPlayer.setAvCodecOption(key,param);
    }

    public void SetFrameDrop(int drop){
        if(mPlayer == null) return;
        mPlayer.setFrameDrop(drop);
    }

    /**
     * Unlike the player methods, these four calls skip the mPlayer check and go straight to their
     * SDKs.
     */
    public int ControlLiveMsg(String param , int context) {
        return ZenviVex.shareInstance().control(param,context);
    }

    /**
     * The fetched message list is turned into an array for the native side.
     */
    public Object[] FetchMessage() {
        return ZenviVex.shareInstance().fetchMessage().toArray();
    }

    public int ControlLiveData(String param) {
        return CCLiveDataSdk.control(param);
    }

    public String GetLiveData() {
        return CCLiveDataSdk.getData();
    }

    /**
     * Releases the player so it does not outlive the activity.
     */
    public void onDestroy() {
        StopLive();
    }

    /**
     * getInstance returns null until this runs, and this also registers the class with native
     * code.
     */
    public void initialize() {
        instance = this;

        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
