/*
 * Java front for the native crashhunter library. A static block tries once to load the library,
 * and each public method forwards to its native counterpart only when loading succeeded; otherwise
 * it does nothing or returns false. The single instance comes from getInstance.
 */
package com.netease.androidcrashhandler;

import android.os.Build;

import com.netease.androidcrashhandler.util.LogUtils;

/**
 * 原生崩溃库（libcrashhunter）的 Java 入口。库不存在时各方法按“未加载”应答
 */
public class AndroidCrashHandler {
    private static final AndroidCrashHandler sInstance = new AndroidCrashHandler();
    private static boolean sLoaded = false;

    static {
        // Catching Throwable also covers UnsatisfiedLinkError, so a missing or incompatible
        // library leaves sLoaded false instead of failing class initialization.
        try {
            System.loadLibrary("crashhunter");
            sLoaded = true;
        } catch (Throwable e) {
            LogUtils.w("trace", "AndroidCrashHandler [loadLibrary] crashhunter not loaded: " + e);
        }
    }

    private AndroidCrashHandler() {
    }

    public static AndroidCrashHandler getInstance() {
        return sInstance;
    }

    /**
     * 加载 so 所用的 abi，未加载时为空串
     */
    public static String getSoLoadingType() {
        // Reports the device's first supported ABI, e.g. arm64-v8a, rather than asking the library
        // which one it was built for.
        return sLoaded ? Build.SUPPORTED_ABIS[0] : "";
    }

    public boolean captureStackBackTrace(String path, long tid, int frameMax) {
        // Short-circuits: when the library is not loaded, the native method is never called and
        // the result is false.
        return sLoaded && nativeCaptureStackBackTrace(path, tid, frameMax);
    }

    public void dumpUnisecDecodeFile(String dir) {
        if (sLoaded) nativeDumpUnisecDecodeFile(dir);
    }

    public void enableGameThreadHeartBeat(boolean enable, boolean suspend, int intervalTime, String actionDir, String soPath) {
        if (sLoaded) nativeEnableGameThreadHeartBeat(enable, suspend, intervalTime, actionDir, soPath);
    }

    public void startGameThreadHeartBeat() {
        if (sLoaded) nativeStartGameThreadHeartBeat();
    }

    public void suspendOrResumeGameFrozeDetect(boolean suspend) {
        if (sLoaded) nativeSuspendOrResumeGameFrozeDetect(suspend);
    }

    public void updateGameThreadActionDir(String actionDir) {
        if (sLoaded) nativeUpdateGameThreadActionDir(actionDir);
    }

    public void captureSignal(long time, String systemRuntime) {
        if (sLoaded) nativeCaptureSignal(time, systemRuntime);
    }

    public void initCaptureSignal(boolean isEmulator, String dir, String soPath) {
        if (sLoaded) nativeInitCaptureSignal(isEmulator, dir, soPath);
    }

    /**
     * These natives resolve only once the library is loaded, which is why every public caller
     * checks sLoaded first.
     */
    private native boolean nativeCaptureStackBackTrace(String path, long tid, int frameMax);
    private native void nativeDumpUnisecDecodeFile(String dir);
    private native void nativeEnableGameThreadHeartBeat(boolean enable, boolean suspend, int intervalTime, String actionDir, String soPath);
    private native void nativeStartGameThreadHeartBeat();
    private native void nativeSuspendOrResumeGameFrozeDetect(boolean suspend);
    private native void nativeUpdateGameThreadActionDir(String actionDir);
    private native void nativeCaptureSignal(long time, String systemRuntime);
    private native void nativeInitCaptureSignal(boolean isEmulator, String dir, String soPath);
}
