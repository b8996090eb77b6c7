package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * The engine's proxy for voice recording (the RECORD permission): registers itself with the engine, which calls it through JNI
 */
public class Record {
    public static Record instance;
    private Activity m_activity;

    static {
        System.loadLibrary("Game");
    }

    public Record(Activity activity) {
        m_activity = activity;
    }

    public static Record getInstance() {
        if (instance == null) {
            Log.d("Messiah Record", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
