package com.netease.messiah.camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * A camera preview source: each preview frame goes to the listener as NV21 bytes with its width and height
 */
public abstract class CameraLoader {
    protected Function3<byte[], Integer, Integer, Unit> onPreviewFrame;
    protected int mWidth;
    protected int mHeight;
    protected boolean mFront = false;

    public void setOnPreviewFrameListener(Function3<byte[], Integer, Integer, Unit> listener) {
        onPreviewFrame = listener;
    }

    public void onResume(int width, int height) {
        mWidth = width;
        mHeight = height;
        setUpCamera();
    }

    public void onPause() {
        releaseCamera();
    }

    public void switchCamera() {
        mFront = !mFront;
        releaseCamera();
        setUpCamera();
    }

    public void setFacingFront(boolean front) {
        mFront = front;
    }

    public abstract boolean hasMultipleCamera();

    public abstract int getCameraOrientation();

    /** opens the camera facing mFront and starts the preview at mWidth x mHeight */
    protected abstract void setUpCamera();

    protected abstract void releaseCamera();
}
