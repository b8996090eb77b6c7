package com.netease.messiah.camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * A camera preview source: each preview frame goes to the listener as NV21 bytes with its width and height
 */
public abstract class CameraLoader {
    protected Function3<byte[], Integer, Integer, Unit> onPreviewFrame;

    public void setOnPreviewFrameListener(Function3<byte[], Integer, Integer, Unit> listener) {
        onPreviewFrame = listener;
    }

    public abstract void onResume(int width, int height);

    public abstract void onPause();

    public abstract void switchCamera();

    public abstract boolean hasMultipleCamera();

    public abstract int getCameraOrientation();

    public abstract void setFacingFront(boolean front);
}
