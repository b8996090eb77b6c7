/*
 * Bridges the native game library to the CC voice engine. Native code registers the class through
 * initialize and then calls the instance methods. Each method forwards to CCVoiceEngine and
 * returns -1 when that call throws or its native library cannot be linked. isCCStarted records
 * whether a start call succeeded, so ControlMini is refused before one and onDestroy closes only a
 * session that was opened. Text results from the engine go back to native code through
 * OnGetJsonDataCallback.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

public class CCChat {

    public static CCChat instance;
    /**
     * Static, so each new CCChat replaces the activity for every instance; StartCCMini takes its
     * application context from it.
     */
    private static Activity m_activity = null;
    private boolean isCCStarted = false;

    static {
        System.loadLibrary("Game");
    }

    public CCChat(Activity activity) {
        m_activity = activity;
    }

    public static CCChat getInstance() {
        Log.d("Messiah CCChat", "getInstance");
        if (instance == null) {
            Log.d("Messiah CCChat", "instance is null");
        }
        return instance;
    }

    /**
     * getInstance returns null until this runs, and this also registers the class with native
     * code.
     */
    public void initialize() {
        instance = this;

        NativeRegisterClass();
    }

    public void onDestroy() {
        if (isCCStarted) {
            CloseCCMini();
        }
    }

    public int StartCCMini(boolean autoRecord) {
        try {
            int ret = CCVoiceEngine.StartCCMini(m_activity.getApplicationContext(),autoRecord);
            // The engine signals failure with -1; any other result marks the session started.
            if (ret != -1 && !isCCStarted) {
                isCCStarted = true;
            }
            Log.d("StartCCMini", String.format("Result: %d", ret));
            return ret;
        }
        catch (UnsatisfiedLinkError e) {
        }
        catch (Exception e) {
        }
        return -1;
    }

    public int CloseCCMini() {
        try {
            int ret = CCVoiceEngine.CloseCCMini();
            if (ret != -1 && isCCStarted) {
                isCCStarted = false;
            }
            Log.d("CloseCCMini", String.format("Result: %d", ret));
            return ret;
        }
        catch (UnsatisfiedLinkError e) {
        }
        catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns -1 without calling the engine until StartCCMini has succeeded. A non-empty result
     * string is passed to native code before the engine's return value is handed back.
     */
    public int ControlMini(final String param, final int context) {
        if(!isCCStarted)
            return -1;
        try {
            JNIRetObject obj = CCVoiceEngine.ControlMini(param,context);
            if(obj.result != null && obj.result.length() > 0) {
                OnGetJsonDataCallback(obj.result,obj.context);
            }
            int ret = obj.retVal;
            return ret;
        }
        catch (UnsatisfiedLinkError e) {
        }
        catch (Exception e) {
        }
        return -1;
    }

    public void GetJsonData(){
        try {
            JNIRetObject obj = CCVoiceEngine.GetJsonData();

            // Drains the engine's queue, forwarding each result until a call returns null or an
            // empty string.
            while(obj != null && obj.result != null && obj.result.length() > 0)
            {
                OnGetJsonDataCallback(obj.result,obj.context);
                obj = CCVoiceEngine.GetJsonData();
            }
        }
        catch (UnsatisfiedLinkError e) {
        }
        catch (Exception e) {
        }
    }

    public int SetAudioFormat(final int increase_value) {
        try {
            int ret = CCVoiceEngine.SetAudioFormatJNI(increase_value);
            return ret;
        }
        catch (UnsatisfiedLinkError e) {
        }
        catch (Exception e) {
        }
        return -1;
    }

    public static native void NativeRegisterClass();

    public native static void OnGetJsonDataCallback(String result,int context);
}
