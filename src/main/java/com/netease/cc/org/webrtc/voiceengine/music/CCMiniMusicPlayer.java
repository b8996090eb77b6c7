/*
 * Plays a local audio file by decoding it with MediaCodec and streaming 16-bit PCM into an
 * AudioTrack, and hands each decoded chunk and each volume change to an AudioListener for mixing
 * elsewhere. The public calls (play, pause, resume, stop, seek, release) only post messages to a
 * HandlerThread, so state changes run one after another on that control thread. The first play
 * posts MSG_INIT before MSG_START, so receivers are registered before decoding begins. While
 * playing, one worker thread moves samples from a MediaExtractor into codec input buffers and
 * another drains decoded output into the AudioTrack. Both workers poll the shared state field
 * until it becomes RELEASE, while headset, Bluetooth and call-state callbacks update the
 * stream-type and in-call fields that the output and volume code read.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实现播放功能
 */

public class CCMiniMusicPlayer implements Handler.Callback {

    /**
     * Command codes read from msg.arg1 by doControlMusic, each mapped to a public method or to the
     * volume and local-play settings.
     */
    public static final int MUSIC_PLAY = 1;
    public static final int MUSIC_PAUSE = 2;
    public static final int MUSIC_RESUME = 3;
    public static final int MUSIC_STOP = 4;
    public static final int MUSIC_SEEK = 5;
    public static final int MUSIC_VOLUME = 6;
    public static final int MUSIC_LOCAL_PLAY = 7;

    /**
     * Callbacks to the host. onAudioData receives a buffer that is reused for every chunk, so a
     * listener that keeps data must copy the first len bytes.
     */
    public interface AudioListener {

        /**
         * Codes passed to onError. The value 0 is also what doPlay returns on success, so
         * handleMessage does not report it, and decode failures reach onError only through
         * onCodecException.
         */
        static final int ERROR_DECODER = 0;//解码异常
        static final int ERROR_FILE_NOT_EXIST = 1;//文件不存在
        static final int ERROR_FORMAT = 2;//无法获取 mediaExtractor
        static final int ERROR_INIT_AUDIO_TRACK = 3; //AudioTrack init 失败
        static final int ERROR_STATE = 4;//状态异常 如stop状态是没有pause播放的

        void onAudioData(byte[] pcmData, int len);

        void onPlayEnd(String url);

        void onError(int code);

        void onMusicStart(int sampleRate, int channels);//mediacodec初始化成功开始播放前通知

        void onStateChange(int state);//播放状态发生改变

        void onVolumeChange(float volume);/*AudioTrack 播放时的音量和需要通知去混音的是同一个音量*/

    }

    private final String TAG = "CCMiniMusicPlayer";

    /**
     * Internal message codes for controlHandler, separate from the public MUSIC_ command codes.
     */
    private final int MSG_INIT = 100;
    private final int MSG_START = 101;
    private final int MSG_PAUSE = 102;
    private final int MSG_RESUME = 103;
    private final int MSG_STOP = 104;
    private final int MSG_SEEK = 105;
    private final int MSG_RELEASE = 110;

    /**
     * Created lazily by play and quit and joined by release; every do* method runs on it.
     */
    private HandlerThread controlThread;
    private Handler controlHandler;
    /**
     * Created on the first successful doPlay and kept across stop and play cycles; they idle while
     * stopped or paused and exit only when state becomes RELEASE.
     */
    private Thread inputThread = null;
    private Thread outputThread = null;

    private AudioListener listener;
    /**
     * The codec and its buffer arrays are rebuilt by detectAudioFormat on each doPlay; the
     * extractor is reused unless doStop has cleared it.
     */
    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo info;
    private ByteBuffer[] codecInputBuffers;
    private ByteBuffer[] codecOutputBuffers;

    private int sampleRate;
    private int channels;
    private MediaExtractor mediaExtractor;
    private AudioTrack mAudioTrack;
    /**
     * Dequeue timeout in microseconds, 10000 µs = 10 ms per attempt.
     */
    private final int TIMEOUT_US = 10000;
    /**
     * Reset by doPlay and doSeek; once set, the matching worker only sleeps 100 ms per pass.
     */
    private boolean sawInputEOS = false;
    private boolean sawOutputEOS = false;

    /**
     * Grows to the largest output chunk seen and is reused afterwards.
     */
    private byte[] decodeData = null;
    private long durationUs = 0;
    private String url;
    /**
     * Sample time of the last sample read, reused as the timestamp of the empty end-of-stream
     * input buffer.
     */
    private long decoderTimeUs = 0;
    /**
     * Position of the last decoded chunk in milliseconds; doSeek sets it to -1 until the next
     * chunk is drained.
     */
    private long presentTimeMs = 0;
    /**
     * Rounded to two decimals by setVolume and reapplied whenever a new AudioTrack is built or the
     * call state changes.
     */
    private float volume = 1f;

    /**
     * When false, doSetVolume sets the local track to 0 while onVolumeChange still reports the
     * requested volume.
     */
    private boolean enableAudioTrackPlay = true; //AudioTrack 是否播放

    /**
     * Set around each feedData and drainData call, so waitMediaCodecFinish can tell when neither
     * worker is inside a codec call.
     */
    private AtomicBoolean inputThreadWork = new AtomicBoolean(false);
    private AtomicBoolean outputThreadWork = new AtomicBoolean(false);

    //mobile -------Begin
    private AudioManager audioManager = null;
    private Context mContext = null;
    /**
     * streamType belongs to the current AudioTrack; targetStreamType is chosen by
     * updateStreamType, and drainData rebuilds the track when the two differ.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    private int targetStreamType = AudioManager.STREAM_MUSIC;

    // 播放状态
    enum STATE {
        /**
         * The numbers sent through onStateChange.
         */
        PLAY(1),
        PAUSE(2),
        STOP(3),
        RELEASE(4);

        private int mValue;

        private STATE(int value) {
            mValue = value;
        }

        public int id() {
            return mValue;
        }
    }

    /**
     * Action string of the wired headset plug broadcast, the same value as
     * Intent.ACTION_HEADSET_PLUG.
     */
    private static String PERMISSION_HEADSET = "android.intent.action.HEADSET_PLUG";
    private BluetoothProfile.ServiceListener mBTHeadsetListener = null;
    private BroadcastReceiver mBTHeadsetReceiver = null;
    private BluetoothAdapter mBTAdapter = null;
    /**
     * Set by the Bluetooth receiver on a headset connection or when the adapter is switched on,
     * and cleared on disconnect or adapter off.
     */
    private boolean mIsBTHeadsetPlugged = false;
    private boolean mIsBTHeadSetRegistered = false;

    // For not BT device
    private BroadcastReceiver ccHeadsetReceiver = null;
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsWiredHeadsetPlugged = false;
    private boolean isInCall = false;
    /**
     * Static, so it is shared by all instances; when false, registReceiver skips the call-state
     * listener and isInCall stays false.
     */
    public static boolean phoneStatePermission = true;
    //mobile -------End


    public CCMiniMusicPlayer(Context context, AudioListener _listener) {
        this.listener = _listener;
        this.mContext = context;
    }

    /**
     * Messages on one looper run in order, so MSG_INIT is handled before this MSG_START. Later
     * calls post only MSG_START, because controlHandler already exists.
     */
    public void play(String url) {
        if (controlThread == null) {
            controlThread = new HandlerThread("AudioDecodeThread");
            controlThread.start();
        }
        if (controlHandler == null) {
            controlHandler = new Handler(controlThread.getLooper(), this);
            controlHandler.obtainMessage(MSG_INIT).sendToTarget();
        }
        controlHandler.obtainMessage(MSG_START, url).sendToTarget();
    }

    /**
     * 状态机
     */
    private boolean changeState(STATE newState) {
        // Allowed moves are STOP to PLAY, PLAY to PAUSE or STOP, PAUSE to PLAY or STOP, and any of
        // these to RELEASE. Example: PAUSE to PLAY returns true, STOP to PAUSE returns false and
        // leaves state as is, and RELEASE accepts nothing.
        boolean result = false;

        switch (state) {
            case STOP:
                result = (newState == STATE.PLAY || newState == STATE.RELEASE);
                break;
            case PLAY:
                result = (newState == STATE.PAUSE || newState == STATE.STOP || newState == STATE.RELEASE);
                break;
            case PAUSE:
                result = (newState == STATE.PLAY || newState == STATE.STOP || newState == STATE.RELEASE);
                break;
            default:
                result = false;
                break;
        }
        if (result) {
            state = newState;
        }
        return result;
    }

    /**
     * Starts at STOP, so the first doPlay passes its state check.
     */
    private STATE state = STATE.STOP;

    /**
     * Like resume, stop and seek, this does nothing before the first play, because controlHandler
     * is still null.
     */
    public void pause() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_PAUSE).sendToTarget();
        }
    }


    public void resume() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_RESUME).sendToTarget();
        }
    }

    public void stop() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_STOP).sendToTarget();
        }
    }

    public void seek(float percent) {
        if (controlHandler != null) {
            // The percent goes in msg.obj as a boxed Float, which handleMessage casts back.
            controlHandler.obtainMessage(MSG_SEEK, 0, 0, percent).sendToTarget();
        }
    }

    /**
     * quitSafely lets messages already queued, including this MSG_RELEASE, run before the looper
     * ends, and join blocks until doRelease has finished on the control thread.
     */
    public void release() {
        if (state == STATE.RELEASE) {
            return;
        }

        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        }

        if (controlThread != null) {
            try {
                controlThread.quitSafely();
                controlThread.join();
                controlThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        controlHandler = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the control thread; returning false leaves the message to the Handler's default
        // handling.
        switch (msg.what) {
            case MSG_INIT:
                registReceiver();
                break;
            case MSG_START: {
                // ERROR_DECODER doubles as doPlay's success value, so only the real setup failures
                // are passed to onError.
                int err = doPlay((String) msg.obj);
                if (err != AudioListener.ERROR_DECODER && listener != null) {
                    listener.onError(err);
                }
            }
            break;
            case MSG_PAUSE:
                doPause();
                break;
            case MSG_RESUME:
                doResume();
                break;
            case MSG_STOP:
                doStop();
                break;
            case MSG_SEEK:
                doSeek((float) msg.obj);
                break;
            case MSG_RELEASE:
                // Setting RELEASE first makes both worker loops exit, so the joins in doRelease
                // can return. The move succeeds from STOP, PLAY or PAUSE.
                changeState(STATE.RELEASE);
                doRelease();
                break;
        }
        return false;
    }

    /**
     * Joins both workers before releasing the codec, track and extractor, so no worker touches a
     * released object. Every release is wrapped and its failure ignored, and mContext is cleared
     * last.
     */
    private void doRelease() {
        unRegisterReceiver();
        if (inputThread != null) {
            try {
                inputThread.join();
            } catch (Exception e) {

            }
            inputThread = null;
        }

        if (outputThread != null) {
            try {
                outputThread.join();
            } catch (Exception e) {

            }
            outputThread = null;
        }

        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
            }
            mMediaCodec = null;
        }

        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            } catch (Exception e) {
            }
            mAudioTrack = null;
        }

        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (Exception e) {
            }
            mediaExtractor = null;
        }
        mContext = null;
    }

    /**
     * url is stored before the checks so onPlayEnd can report it. A new file plays only from STOP,
     * so a running or ended track must be stopped first, otherwise this returns ERROR_STATE. The
     * format check must run before initAudioTrack because it sets sampleRate and channels.
     */
    private int doPlay(String url) {

        this.url = url;

        if (!isFileExist(url)) {
            return AudioListener.ERROR_FILE_NOT_EXIST;
        }
        if (state != STATE.STOP) {
            return AudioListener.ERROR_STATE;
        }
        if (!detectAudioFormat(url)) {
            return AudioListener.ERROR_FORMAT;
        }

        if (!initAudioTrack(sampleRate, channels)) {
            return AudioListener.ERROR_INIT_AUDIO_TRACK;
        }

        // State becomes PLAY before the workers start. On later plays the existing workers see
        // PLAY and resume their loops.
        changeState(STATE.PLAY);
        decoderTimeUs = 0;
        presentTimeMs = 0;
        sawInputEOS = false;
        sawOutputEOS = false;

        listener.onMusicStart(sampleRate, channels);
        listener.onStateChange(CCMiniMusicPlayer.STATE.PLAY.id());
        startInputThread();
        startOutputThread();
        return AudioListener.ERROR_DECODER;
    }

    /**
     * Each pass in PLAY feeds at most one input buffer; in PAUSE or STOP the loop polls every 100
     * ms.
     */
    private void startInputThread() {
        if (inputThread == null) {
            inputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        switch (state) {
                            case PLAY: {
                                inputThreadWork.set(true);
                                feedData();
                                inputThreadWork.set(false);
                                break;
                            }
                            case PAUSE: {
                                sleep(100);
                            }
                            break;
                            case STOP: {
                                sleep(100);
                            }
                        }
                    }
                }
            });
            inputThread.start();
        }
    }

    /**
     * Mirrors the input loop, draining at most one output buffer per pass in PLAY.
     */
    private void startOutputThread() {
        if (outputThread == null) {
            outputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        switch (state) {
                            case PLAY:
                                outputThreadWork.set(true);
                                drainData();
                                outputThreadWork.set(false);
                                break;
                            case PAUSE:
                                sleep(100);
                                break;
                            case STOP:
                                sleep(100);
                                break;
                        }
                    }
                }
            });
            outputThread.start();
        }
    }

    /**
     * msg.obj carries a String path, a Float percent or volume, or a Boolean for local play,
     * matching arg1. MUSIC_LOCAL_PLAY is applied on the caller's thread and reapplies the current
     * volume, so muting takes effect at once.
     */
    public void doControlMusic(Message msg) {
        if (state == STATE.RELEASE) {
            return;
        }
        switch (msg.arg1) {
            case MUSIC_PLAY:
                play((String) msg.obj);
                break;
            case MUSIC_PAUSE:
                pause();
                break;
            case MUSIC_STOP:
                stop();
                break;
            case MUSIC_RESUME:
                resume();
                break;
            case MUSIC_SEEK:
                seek((float) msg.obj);
                break;
            case MUSIC_VOLUME:
                setVolume((float) msg.obj);
                break;
            case MUSIC_LOCAL_PLAY:
                enableAudioTrackPlay = (boolean) msg.obj;
                doSetVolume(volume);
                break;
        }
    }

    /**
     * Uses the first track whose MIME type starts with "audio", starts a decoder for it and
     * records its rate, channel count and duration. Returns false when there is no audio track or
     * an IOException occurs.
     */
    private boolean detectAudioFormat(String path) {
        try {
            if (mediaExtractor == null) {
                mediaExtractor = new MediaExtractor();
            }

            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();
            int audioTrackIndex = -1;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    audioTrackIndex = i;
                    break;
                }
            }

            if (audioTrackIndex < 0) {
                return false;
            }

            MediaFormat format = mediaExtractor.getTrackFormat(audioTrackIndex);
            // Configured with no surface, crypto or encode flag, so it decodes to byte buffers.
            mMediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
            mMediaCodec.configure(format, null, null, 0);
            mMediaCodec.start();
            codecInputBuffers = mMediaCodec.getInputBuffers();
            codecOutputBuffers = mMediaCodec.getOutputBuffers();
            info = new MediaCodec.BufferInfo();
            // Selecting the track makes readSampleData return samples from this track only.
            mediaExtractor.selectTrack(audioTrackIndex);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Waits at most 100 × 10 ms, about one second, and returns sooner once both workers have left
     * their codec calls. Callers change state first, so the workers do not start a new call
     * afterwards.
     */
    private void waitMediaCodecFinish() {
        int count = 100;
        while ((inputThreadWork.get() || outputThreadWork.get()) && count > 0) {
            sleep(10);
            count--;
        }
    }

    /**
     * Only PLAY can move to PAUSE, so a repeated pause sends no callback and does not touch the
     * track.
     */
    private void doPause() {
        if (changeState(STATE.PAUSE)) {
            listener.onStateChange(state.id());
            try {
                mAudioTrack.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a paused player resumes; the explicit PAUSE check keeps STOP from being turned into
     * PLAY.
     */
    private void doResume() {
        if (state == STATE.PAUSE) {
            if (changeState(STATE.PLAY)) {
                listener.onStateChange(state.id());
                try {
                    mAudioTrack.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Pauses the workers, waits for them, flushes track and codec, then moves the extractor to the
     * sync sample closest to percent × duration. Example: durationUs 200,000,000 (200 s) and
     * percent 0.25 give 50,000,000 µs. Playback resumes only if it was playing before, so a seek
     * while paused stays paused.
     */
    private void doSeek(float newPercent) {
        if (state == STATE.STOP || state == STATE.RELEASE) {
            return;
        }
        STATE oldState = state;
        doPause();

        waitMediaCodecFinish();

        try {
            // Also covers the case where state was already PAUSE, when doPause changed nothing.
            mAudioTrack.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 marks the position as unknown until the next chunk is drained.
        presentTimeMs = -1;
        sawInputEOS = false;
        sawOutputEOS = false;
        // Flushing the codec invalidates its dequeued buffers, so it runs only after the workers
        // have gone idle.
        mAudioTrack.flush();
        mMediaCodec.flush();
        mediaExtractor.seekTo((long) (durationUs * newPercent), MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        if (oldState == STATE.PLAY) {
            doResume();
        }

    }

    /**
     * Does nothing, not even the callback, until a track exists. The listener gets the raw value,
     * and the local track gets it clamped to 0..0.8, or 0 when local play is off or a call is
     * active. Example: 1.0 reports 1.0 and sets the track to 0.8; -0.2 sets the track to 0.
     */
    private void doSetVolume(float volume) {
        if (mAudioTrack != null) {
            if (listener != null) {
                listener.onVolumeChange(volume);
            }

            if (enableAudioTrackPlay && !isInCall) {
                volume = Math.min(volume, 0.8f);
                volume = Math.max(volume, 0f);

            }
            try {
                // pause 和 stop 时候设置AudioTrack 音量有可能会抛出异常 该异常无可操作 直接吞掉
                mAudioTrack.setVolume(enableAudioTrackPlay && !isInCall ? volume : 0);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Works from PLAY or PAUSE; it waits for the workers, then tears down the codec, track and
     * extractor. The next doPlay creates new ones.
     */
    private void doStop() {
        if (changeState(STATE.STOP)) {
            listener.onStateChange(state.id());

            waitMediaCodecFinish();

            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaExtractor.release();
                mediaExtractor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles one input buffer per call. A negative index means no buffer freed up within 10 ms,
     * and the loop simply tries again. At the end of the file an empty buffer flagged
     * end-of-stream is queued with the last sample time.
     */
    private void feedData() {
        try {
            if (sawInputEOS) {
                sleep(100);
                return;
            }
            int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return;
            }

            ByteBuffer inputBuffer = codecInputBuffers[index];
            int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
            if (sampleSize < 0) {
                sawInputEOS = true;
                sampleSize = 0;
            } else {
                decoderTimeUs = mediaExtractor.getSampleTime();
            }

            mMediaCodec.queueInputBuffer(index, 0, sampleSize, decoderTimeUs,
                    sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (!sawInputEOS) {
                mediaExtractor.advance();
            }
        } catch (Exception e) {
            // Reports a decoder error and posts MSG_STOP, so the teardown runs on the control
            // thread, not on this worker.
            onCodecException();
            e.printStackTrace();
        }

    }

    /**
     * Handles one output buffer per call. The PCM is copied into decodeData, passed to the
     * listener and then written to the AudioTrack, whose blocking stream write paces this loop to
     * the playback rate.
     */
    private void drainData() {
        try {
            if (sawOutputEOS) {
                sleep(100);
                return;
            }
            int outIndex = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {

                ByteBuffer decodeBuffer = codecOutputBuffers[outIndex];
                // Example: a 4096-byte first chunk allocates 4096 bytes, a later 2048-byte chunk
                // reuses that array, and an 8192-byte chunk replaces it.
                if (decodeData == null || decodeData.length < info.size) {
                    decodeData = new byte[info.size];
                    Log.i(TAG, "new alloc size " + info.size);
                }
                decodeBuffer.get(decodeData, 0, info.size);
                decodeBuffer.clear();
                if (info.size > 0) {
                    presentTimeMs = info.presentationTimeUs / 1000;
                    // A stream-type change from the headset receivers takes effect here, between
                    // chunks, by building a new track with the same rate and channels.
                    if (targetStreamType != streamType) {
                        streamType = targetStreamType;
                        initAudioTrack(sampleRate, channels);
                    }
                    // The listener gets each chunk before the local write, at the volume reported
                    // through onVolumeChange.
                    listener.onAudioData(decodeData, info.size);
                    mAudioTrack.write(decodeData, 0, info.size);
                }
                // Passing false returns the buffer without rendering, since no surface is
                // configured.
                mMediaCodec.releaseOutputBuffer(outIndex, false);

                // After end-of-stream the drain loop only sleeps, and state stays PLAY, so the
                // host must stop before playing again.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEOS = true;
                    onPlayEnd();
                }
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Refreshes the cached output array that the index lookups above depend on.
                codecOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mMediaCodec.getOutputFormat();
                // Only the playback rate follows the new output format; the channel layout stays
                // as built.
                mAudioTrack.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            }
        } catch (Exception e) {
            onCodecException();
            e.printStackTrace();
        }
    }

    /**
     * Builds the track, applies the current volume and starts it; any exception returns false.
     * Called from doPlay on the control thread and from drainData on the output thread.
     */
    private boolean initAudioTrack(int sample, int channel) {
        try {
            newAudioTrack(sample, channel);
            doSetVolume(volume);
            mAudioTrack.play();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The old track is stopped and released only while it is playing. The new one is a streaming
     * 16-bit track sized to the platform minimum buffer; a channel count of 2 gives stereo, and
     * every other count gives mono.
     */
    private void newAudioTrack(int sampleRate, int channel) throws Exception {
        try {
            if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate
                , channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO
                , AudioFormat.ENCODING_PCM_16BIT);
        streamType = targetStreamType;
        mAudioTrack = new AudioTrack(streamType,
                sampleRate,
                channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);
        // A playback rate equal to the content rate plays at normal speed.
        mAudioTrack.setPlaybackRate(sampleRate);
    }

    /**
     * Only local paths pass; any exception from building or checking the File counts as missing.
     */
    private boolean isFileExist(String url) {
        boolean result = false;
        try {
            File file = new File(url);
            result = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void onPlayEnd() {
        listener.onPlayEnd(url);
    }

    private void onCodecException() {
        listener.onError(AudioListener.ERROR_DECODER);
        stop();
    }

    /**
     * An interrupt is swallowed, and the worker loops carry on.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the sample rate and channel count, this reflects the last file whose format was
     * detected.
     */
    public long getMusicDurationUs() {
        return durationUs;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Rounds to two decimals with US symbols, so the dot separator always parses, whatever the
     * default locale. Example: 0.456 formats as "0.46" and is stored as 0.46f.
     */
    public void setVolume(float vol) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        volume = Float.valueOf(df.format(vol));
        doSetVolume(volume);
    }

    /**
     * Returns -1 between a seek and the next decoded chunk.
     */
    public long getMusicTsMs() {
        return presentTimeMs;
    }

    public float getMusicVolume() {
        return volume;
    }

    /**
     * Runs on the control thread for MSG_INIT. audioManager must be set first because initHeadSet
     * reads the wired headset state from it, and the final call picks the initial target stream.
     */
    private void registReceiver() {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // for not BT
        initHeadSet(mContext);
        // for BT
        initBluetooth(mContext);
        // 监听通话
        if (phoneStatePermission) {
            initPhoneStateListener(mContext);
        }
        updateStreamType();
    }

    /**
     * Any call state other than idle, ringing or off-hook, counts as in a call, and the volume is
     * reapplied so the local track is muted or restored. Failures while registering, such as a
     * missing permission, are ignored.
     */
    private void initPhoneStateListener(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PhoneStateListener listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    isInCall = state != TelephonyManager.CALL_STATE_IDLE;
                    doSetVolume(volume);
                }
            };

            try {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                isInCall = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
                doSetVolume(volume);
            } catch (Exception ignore) {
            }

        }
    }

    /**
     * The receiver sets the wired flag on a state extra of 1 and clears it on 0; any other value
     * leaves it as is. Each broadcast then recomputes the target stream. The flag is first seeded
     * from AudioManager.
     */
    private void initHeadSet(Context context) {
        if (ccHeadsetReceiver == null) {
            ccHeadsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case Intent.ACTION_HEADSET_PLUG: {
                            int state = intent.getIntExtra("state", 0);
                            if (state == 1) {
                                mIsWiredHeadsetPlugged = true;
                            } else if (state == 0) {
                                mIsWiredHeadsetPlugged = false;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    updateStreamType();
                }
            };
        }
        if (context != null) {
            try {
                context.registerReceiver(ccHeadsetReceiver,
                        new IntentFilter(PERMISSION_HEADSET));
            } catch (Exception ignored) {
            }

            mIsHeadSetRegistered = true;
        }
        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    /**
     * Needs the BLUETOOTH permission. The receiver marks a headset as present when a connected
     * device offers audio or telephony service, or when the adapter turns on, and clears it on
     * disconnect or adapter off. The initial value comes from the headset profile connection
     * state.
     */
    void initBluetooth(Context context) {
        if (context == null) {
            return;
        }

        if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (mBTHeadsetListener == null) {
            try {
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                    }

                    @Override
                    public void onServiceDisconnected(int i) {
                    }
                };
            } catch (Exception e) {
            }
        }
        if (hasPermission(context, Manifest.permission.BLUETOOTH)) {

            try {
                mBTHeadsetReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Audio-state and SCO broadcasts match neither branch, so they change no
                        // flag but still trigger updateStreamType.
                        if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                                    -99);
                            BluetoothDevice tmpDevice = intent.getParcelableExtra(BluetoothDevice
                                    .EXTRA_DEVICE);

                            // 第一次连接
                            switch (state) {
                                case BluetoothHeadset.STATE_CONNECTED:
                                    if (tmpDevice != null) {
                                        BluetoothClass bc = tmpDevice.getBluetoothClass();
                                        if (bc != null) {
                                            boolean checkHeadset = bc.hasService(BluetoothClass
                                                    .Service.AUDIO);
                                            boolean checkTelephony = bc.hasService(BluetoothClass
                                                    .Service.TELEPHONY);
                                            if (checkHeadset || checkTelephony) {
                                                mIsBTHeadsetPlugged = true;
                                            }
                                        }
                                    }
                                    break;
                                case BluetoothHeadset.STATE_DISCONNECTED:
                                    mIsBTHeadsetPlugged = false;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);

                                switch (state) {
                                    case BluetoothAdapter.STATE_ON:
                                        mIsBTHeadsetPlugged = true;
                                        break;
                                    case BluetoothAdapter.STATE_OFF:
                                        mIsBTHeadsetPlugged = false;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        updateStreamType();
                    }
                };
            } catch (Exception e) {

            }

            mBTAdapter = BluetoothAdapter.getDefaultAdapter();
            // Registration happens only with a default adapter and a listener present, and
            // mIsBTHeadSetRegistered records it for unRegisterReceiver.
            if ((mBTAdapter != null) && (mBTHeadsetListener != null)) {
                mBTAdapter.getProfileProxy(context, mBTHeadsetListener,
                        BluetoothProfile.HEADSET);

                int iState = mBTAdapter.getProfileConnectionState(BluetoothProfile
                        .HEADSET);
                if (BluetoothProfile.STATE_CONNECTED == iState) {
                    mIsBTHeadsetPlugged = true;
                }

                IntentFilter intentFilter = new IntentFilter(BluetoothHeadset
                        .ACTION_CONNECTION_STATE_CHANGED);
                intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

                context.registerReceiver(mBTHeadsetReceiver, intentFilter);
                mIsBTHeadSetRegistered = true;
            }

        }

    }

    private boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unregisters only the receivers recorded as registered, ignores failures, and drops the
     * references so a later registration starts fresh.
     */
    private void unRegisterReceiver() {

        if (mBTAdapter != null) {
            mBTAdapter = null;
        }

        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }
        if (mContext != null) {
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                try {
                    mContext.unregisterReceiver(ccHeadsetReceiver);
                } catch (Exception ignored) {
                }
                mIsHeadSetRegistered = false;
            }
            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                try {
                    mContext.unregisterReceiver(mBTHeadsetReceiver);
                } catch (Exception ignored) {
                }
                mIsBTHeadSetRegistered = false;
            }
        }

        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;

    }

    // 获取当前最佳的StreamType
    private void updateStreamType() {
        int tmpStreamType = AudioManager.STREAM_VOICE_CALL;
        if (mIsBTHeadsetPlugged || mIsWiredHeadsetPlugged) {
            // 当前蓝牙耳机或者浸入式耳机插入的时候，可以用回来原来的模式
            tmpStreamType = AudioManager.STREAM_MUSIC;
        }
        if (tmpStreamType != targetStreamType) {
            targetStreamType = tmpStreamType;
        }
    }

    /**
     * Returns the stream of the current track, which can lag behind targetStreamType until the
     * next chunk is drained.
     */
    public int getStreamType() {
        return streamType;
    }
}
