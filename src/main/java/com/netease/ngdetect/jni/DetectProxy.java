/*
 * Exposes the IDetect operations as native methods of a library loaded once, when the class
 * initializes; only getVersion runs in Java. The Context constructor passes the app's private
 * files directory to native code under the key cache_file_path, and the no-argument constructor
 * skips that step.
 */
package com.netease.ngdetect.jni;

import android.content.Context;
import android.util.Log;

import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;

public class DetectProxy implements IDetect {

    private static final String VERSION = "1.8.0";
    private static final String TAG = "DetectProxy";

    static {
        try {
            // A load failure is only logged, so class initialization still completes and each
            // native method throws UnsatisfiedLinkError when called.
            System.loadLibrary("ngdetect-jni-lib");
        } catch (Throwable e) {
            Log.d(TAG, "loadLibrary ngdetect-jni-lib failed: " + e.getMessage());
        }
    }

    public DetectProxy() {
    }

    public DetectProxy(Context context) {
        Log.d(TAG, "init ngdetect-jni-lib version: " + VERSION);

        try {
            String cacheFilePath = context.getFilesDir().getAbsolutePath();
            // An UnsatisfiedLinkError from this native call is an Error, so the Exception catch
            // below does not stop it.
            setPropStr("cache_file_path", cacheFilePath);
        } catch (Exception e) {
            Log.d(TAG, "init set cache_file_path failed: " + e.getMessage());
        }
    }

    @Override
    public native void detectInit(String game, String invokeResult, boolean noOverseasCn);

    @Override
    public native void detectUnInit();

    @Override
    public native void setPropStr(String key, String value);

    @Override
    public native String getPropStr(String key);

    @Override
    public native void diagnose(int scene, String method);

    @Override
    public native void setLogHook(SetLogHookCallback callback);

    @Override
    public native void setUploadCallback(UploadDataCallback callback);

    @Override
    public String getVersion() {
        return VERSION;
    }
}
