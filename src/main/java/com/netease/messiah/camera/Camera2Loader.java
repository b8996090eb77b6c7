/*
 * Finds a camera2 device facing the way mFront asks and opens it asynchronously. Once it opens, an
 * ImageReader at mWidth x mHeight is created, along with a capture session whose repeating preview
 * request fills that reader. Each image is converted to an NV21 array and passed with its size to
 * the listener. With a null handler the callbacks run on the calling thread's looper. The device,
 * session and reader fields those callbacks fill are the state that releaseCamera closes,
 * whichever of them exist.
 */
package com.netease.messiah.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Preview frames through camera2: a repeating request into a YUV ImageReader, each image handed on as NV21
 */
public class Camera2Loader extends CameraLoader {
    private static final String TAG = "Messiah Camera2Loader";

    private final CameraManager mCameraManager;
    private CameraDevice mCameraDevice = null;
    private CameraCaptureSession mCaptureSession = null;
    private ImageReader mImageReader = null;
    private String mCameraId = null;

    public Camera2Loader(Activity activity) {
        mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public boolean hasMultipleCamera() {
        try {
            // A failure while listing cameras counts as a single camera, so no switch is offered.
            return mCameraManager.getCameraIdList().length > 1;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    @Override
    public int getCameraOrientation() {
        try {
            // Any failure answers 0, including the case where cameraId finds no camera and null is
            // passed on.
            Integer orientation = mCameraManager.getCameraCharacteristics(cameraId())
                    .get(CameraCharacteristics.SENSOR_ORIENTATION);
            return orientation == null ? 0 : orientation;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The camera facing the wanted way, or the first one */
    private String cameraId() throws CameraAccessException {
        String[] ids = mCameraManager.getCameraIdList();
        for (String id : ids) {
            Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            // The null check skips a camera that reports no facing before its boxed value is
            // unboxed for the comparison.
            if (facing != null && facing == (mFront ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK)) {
                return id;
            }
        }
        // Null only when the device lists no cameras at all; setUpCamera stops on it.
        return ids.length > 0 ? ids[0] : null;
    }

    /**
     * The permission lint is suppressed here. Without the camera permission, openCamera throws and
     * the catch below logs it.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void setUpCamera() {
        try {
            mCameraId = cameraId();
            if (mCameraId == null) {
                Log.e(TAG, "no camera");
                return;
            }
            mCameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // The device exists only from this point, so the capture session can start no
                    // earlier than this callback.
                    mCameraDevice = camera;
                    startCaptureSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnected device is closed and forgotten, and so is one that failed in
                    // onError. onConfigured checks for this null, so no request is ever set on a
                    // dead device.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    mCameraDevice = null;
                }
            }, null);
        } catch (Exception e) {
            Log.e(TAG, "setUpCamera: " + e);
        }
    }

    private void startCaptureSession() {
        // Room for two images lets acquireLatestImage below drop stale frames while one image is
        // still being converted.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, ImageFormat.YUV_420_888, 2);
        mImageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            if (onPreviewFrame != null) {
                onPreviewFrame.invoke(toNv21(image), image.getWidth(), image.getHeight());
            }
            // Closing returns the buffer to the reader. Without it both slots fill and no further
            // images arrive.
            image.close();
        }, null);
        try {
            mCameraDevice.createCaptureSession(Collections.singletonList(mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // onDisconnected or onError may have closed the device before the
                            // session finished configuring.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            try {
                                CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                builder.addTarget(mImageReader.getSurface());
                                session.setRepeatingRequest(builder.build(), null, null);
                            } catch (Exception e) {
                                Log.e(TAG, "setRepeatingRequest: " + e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "capture session failed");
                        }
                    }, null);
        } catch (Exception e) {
            Log.e(TAG, "createCaptureSession: " + e);
        }
    }

    /** YUV_420_888 planes to NV21: the Y plane, then V and U interleaved */
    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // 4:2:0 keeps one U and one V sample for each 2x2 block of pixels. For example, a 640x480
        // image needs 307200 Y bytes plus 153600 interleaved VU bytes, 460800 in all.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int pos = 0;
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Indexing by row stride and pixel stride skips any padding the plane carries, so
                // the copy follows the device's layout whatever it is.
                nv21[pos++] = y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride());
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // Writing V before U is what makes the output NV21 rather than NV12. Each chroma
                // sample is read through its own plane's strides.
                nv21[pos++] = v.get(row * planes[2].getRowStride() + col * planes[2].getPixelStride());
                nv21[pos++] = u.get(row * planes[1].getRowStride() + col * planes[1].getPixelStride());
            }
        }
        return nv21;
    }

    @Override
    protected void releaseCamera() {
        // Torn down in the reverse order of setup: first the session that writes into the reader,
        // then the device, then the reader and its surface.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }
}
