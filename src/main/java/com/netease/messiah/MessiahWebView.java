package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * The engine's proxy for web pages: registers itself with the engine, which calls it through JNI
 */
public class MessiahWebView {
    public static MessiahWebView instance;
    private Activity m_activity;

    static {
        System.loadLibrary("Game");
    }

    public MessiahWebView(Activity activity) {
        m_activity = activity;
    }

    public static MessiahWebView getInstance() {
        if (instance == null) {
            Log.d("Messiah MessiahWebView", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
