/*
 * Wraps DetectProxy so that no call throws to the caller. Each method delegates to the single
 * instance made in the constructor, catches any Throwable and prints its stack trace. If
 * construction fails, the field stays null and every later call ends in a caught
 * NullPointerException. In that case the void methods do nothing, getPropStr returns an empty
 * string and getVersion returns "0.0.0". Callers therefore cannot tell a failed call from an empty
 * result.
 */
package com.netease.ngdetect.jni;

import android.content.Context;

import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;

/**
 * 网络诊断对外提供的类
 */
public class NgDetectProxy implements IDetect {

    /**
     * Stays null if the DetectProxy constructor threw, and the methods below then rely on catching
     * the resulting NullPointerException.
     */
    private DetectProxy mDetectProxy;

    public NgDetectProxy(Context context) {
        try {
            mDetectProxy = new DetectProxy(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detectInit(String game, String invokeResult, boolean noOverseasCn) {
        try {
            mDetectProxy.detectInit(game, invokeResult, noOverseasCn);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detectUnInit() {
        try {
            mDetectProxy.detectUnInit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPropStr(String key, String value) {
        try {
            mDetectProxy.setPropStr(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPropStr(String key) {
        try {
            return mDetectProxy.getPropStr(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the delegate threw; a null returned by native code is passed through
        // unchanged.
        return "";
    }

    @Override
    public void diagnose(int scene, String method) {
        try {
            mDetectProxy.diagnose(scene, method);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLogHook(SetLogHookCallback callback) {
        try {
            mDetectProxy.setLogHook(callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUploadCallback(UploadDataCallback callback) {
        try {
            mDetectProxy.setUploadCallback(callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getVersion() {
        try {
            return mDetectProxy.getVersion();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "0.0.0";
    }
}
