/*
 * Bridges a native game library to the device camera: initialize picks a camera loader by API
 * level and forwards each preview frame, with the camera orientation, to native code. start, stop
 * and switchFace post runnables to the activity's UI thread, and those runnables change the static
 * loader, facing and previewing state. onPause and onResume close or reopen the camera only while
 * a preview is running, reusing the stored size. initialize must run before the other methods,
 * since it sets the loader and the static instance.
 */
package com.netease.messiah;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.netease.messiah.camera.Camera1Loader;
import com.netease.messiah.camera.Camera2Loader;
import com.netease.messiah.camera.CameraLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class Photographer {

    /**
     * Set only by initialize; before that, getInstance logs an error and returns null.
     */
    public static Photographer instance = null;
    private Activity mActivity = null;

    public Photographer(Activity activity) {
        mActivity = activity;
    }

    public static Photographer getInstance() {
        if (null == instance)
            Log.e("Messiah Photographer", "instance is null");
        return instance;
    }

    public static class StartCameraRunnable implements Runnable {
        @Override
        public void run() {
            mPreviewing = true;
            // The loader's facing is changed only when the request differs from the current
            // facing, so repeated starts with the same facing skip setFacingFront.
            if(_front != mFacingFront) {
                mCameraLoader.setFacingFront(_front);
                mFacingFront = _front;
            }
            mCameraLoader.onResume(mWidth, mHeight);
        }

        public StartCameraRunnable(boolean front) {
            _front = front;
        }
        boolean _front;
    }

    public static class StopCameraRunnable implements Runnable {
        @Override
        public void run() {
            mPreviewing = false;
            mCameraLoader.onPause();
        }
    }

    public static class SwitchFaceRunnable implements Runnable {
        @Override
        public void run() {
            // With a single camera the switch is ignored and mFacingFront stays unchanged.
            if(!mCameraLoader.hasMultipleCamera())
                return;
            mFacingFront = !mFacingFront;
            mCameraLoader.switchCamera();
        }
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
        // Camera2 became available at API 21, so older devices use the Camera1 loader.
        if (Build.VERSION.SDK_INT < 21) {
            mCameraLoader = new Camera1Loader(mActivity);
        } else {
            mCameraLoader = new Camera2Loader(mActivity);
        }
        mCameraLoader.setOnPreviewFrameListener(new Function3<byte[], Integer, Integer, Unit>() {
            @Override
            public Unit invoke(byte[] bytes, Integer integer, Integer integer2) {
                // The width and height come from the loader, and the rotation is read again for
                // each frame.
                NativeOnPreviewFrame(bytes, integer, integer2, mCameraLoader.getCameraOrientation());
                return null;
            }
        });
    }

    public void start(boolean front, int width, int height) {
        // The size is stored before posting, so both the runnable and later onResume calls use it.
        mWidth = width;
        mHeight = height;
        mActivity.runOnUiThread(new StartCameraRunnable(front));
    }

    public void stop() {
        mActivity.runOnUiThread(new StopCameraRunnable());
    }

    public void switchFace() {
        mActivity.runOnUiThread(new SwitchFaceRunnable());
    }

    public static native void NativeOnPreviewFrame(byte[] data, int width, int height, int rotationDegree);

    static public native void NativeRegisterClass();

    public void onPause() {
        if (mPreviewing) {
            mCameraLoader.onPause();
        }
    }

    public void onResume() {
        if (mPreviewing) {
            mCameraLoader.onResume(mWidth, mHeight);
        }
    }

    private static int mWidth;
    private static int mHeight;
    private static CameraLoader mCameraLoader;

    private static boolean mFacingFront = false;
    private static boolean mPreviewing = false;

    static {
        // Loads the native library when the class is first initialized, before any native method
        // can be called.
        System.loadLibrary("Game");
    }
}
