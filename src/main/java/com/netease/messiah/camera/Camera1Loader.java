/*
 * Opens the legacy android.hardware.Camera facing the way mFront asks and sets an NV21 preview at
 * the size that CameraLoader.onResume stored. Each preview buffer goes to the listener, when one
 * is set, together with the preview's actual size. setUpCamera and releaseCamera share mCamera. On
 * a setup failure the half-opened camera is released at once, so a later release or switch finds
 * nothing left to close.
 */
package com.netease.messiah.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

/**
 * Preview frames through android.hardware.Camera (before API 21)
 */
public class Camera1Loader extends CameraLoader {
    private static final String TAG = "Messiah Camera1Loader";

    private final Activity mActivity;
    private Camera mCamera = null;

    public Camera1Loader(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean hasMultipleCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    @Override
    public int getCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId(), info);
        return info.orientation;
    }

    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Picks the first camera whose facing matches mFront. With no match, id 0 is used: a
            // device with only a back camera opens camera 0 even when the front one is asked for.
            if (info.facing == (mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void setUpCamera() {
        try {
            mCamera = Camera.open(cameraId());
            Camera.Parameters parameters = mCamera.getParameters();
            // setParameters throws if the device does not support this preview size; the catch
            // below then logs the error and releases the camera.
            parameters.setPreviewSize(mWidth, mHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            mCamera.setPreviewCallback((data, camera) -> {
                if (onPreviewFrame != null) {
                    // The size is read back from the camera rather than taken from mWidth and
                    // mHeight, so the listener gets the dimensions the frame really has.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    onPreviewFrame.invoke(data, size.width, size.height);
                }
            });
            // A SurfaceTexture on texture name 0 gives the preview the target it needs before
            // startPreview, without any visible view.
            mCamera.setPreviewTexture(new SurfaceTexture(0));
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "setUpCamera: " + e);
            releaseCamera();
        }
    }

    @Override
    protected void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame reaches the listener while the preview is
            // being torn down.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
