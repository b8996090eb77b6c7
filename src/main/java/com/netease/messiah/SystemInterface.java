package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.h75na.R;

/**
 * The engine's proxy for the system around the game: shows the splash (with the patcher's hint and progress) until
 * the engine removes it through Platform.removeEngineSplash
 */
public class SystemInterface {
    public static SystemInterface instance;
    private Activity m_activity;
    private Platform m_platform;

    static {
        System.loadLibrary("Game");
    }

    public SystemInterface(Activity activity, Platform platform) {
        m_activity = activity;
        m_platform = platform;
    }

    public static SystemInterface getInstance() {
        if (instance == null) {
            Log.d("Messiah SystemInterface", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        SplashDialog.showSplash(m_activity, R.drawable.splash, false);
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();
}
