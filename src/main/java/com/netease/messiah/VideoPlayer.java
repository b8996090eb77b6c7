/*
 * Builds a black full-screen FrameLayout holding one VideoView and plays the path from the
 * launching intent. Completion, playback errors, touch skips and back-key skips all go to end(),
 * which tells the engine and closes the activity. The mEnded flag is the state those paths share,
 * and it keeps the engine's notice to a single call even when several of these events arrive.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video full screen for the engine (Platform.playFullScreenVideo). Extras: videoPath; videoScaleMode 0 keeps
 * the aspect ratio, 1 fills the screen; videoControlMode 1 lets a touch skip the video; soundIdx picks the audio
 * track. When the video ends, fails or is skipped the engine gets Platform.OnVideoPlayEnd(videoPath).
 */
public class VideoPlayer extends Activity {
    private static final String TAG = "Messiah VideoPlayer";

    private String mVideoPath;
    private int mControlMode;
    /**
     * Set by the first end() call. Later completion, error or touch events then return without
     * notifying the engine a second time.
     */
    private boolean mEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole playback and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoPath = getIntent().getStringExtra("videoPath");
        int scaleMode = getIntent().getIntExtra("videoScaleMode", 0);
        mControlMode = getIntent().getIntExtra("videoControlMode", 0);
        final int soundIdx = getIntent().getIntExtra("soundIdx", -1);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        // Scale mode 1 stretches the view to the parent. Any other value wraps the view and
        // centres it, so VideoView sizes itself to the video's own proportions with black margins
        // around it.
        FrameLayout.LayoutParams lp = scaleMode == 1
                ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(videoView, lp);
        setContentView(root);

        // A track can only be chosen once the player is prepared. A negative soundIdx, including
        // the default -1, leaves the default audio. An index that selectTrack rejects by throwing
        // is logged and playback goes on.
        videoView.setOnPreparedListener(mp -> {
            if (soundIdx >= 0) {
                try {
                    mp.selectTrack(soundIdx);
                } catch (Exception e) {
                    Log.w(TAG, "no audio track " + soundIdx);
                }
            }
        });
        videoView.setOnCompletionListener(mp -> end());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not call the completion listener; end() reports the end instead.
        videoView.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
            Log.e(TAG, "error " + what + " " + extra + " playing " + mVideoPath);
            end();
            return true;
        });
        videoView.setVideoPath(mVideoPath);
        videoView.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts, so one tap ends the video once rather than on every down
        // and move event.
        if (mControlMode == 1 && event.getAction() == MotionEvent.ACTION_UP) {
            end();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // With any control mode but 1 the back key is swallowed, so the player can't be left
        // before the video ends or fails.
        if (mControlMode == 1) {
            end();
        }
    }

    private void end() {
        if (mEnded) {
            return;
        }
        // The flag is set before the engine is notified, so any event arriving during
        // OnVideoPlayEnd already finds the player ended.
        mEnded = true;
        Platform.OnVideoPlayEnd(mVideoPath);
        finish();
    }
}
