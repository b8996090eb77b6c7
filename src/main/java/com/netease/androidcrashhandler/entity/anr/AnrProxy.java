/*
 * Singleton that holds a Context and a JavaCrashCallBack. start passes the Context to AnrCore for
 * a one-off check of the existing trace file, then to AnrMonitor before calling anrFileOberver.
 * init must run before start, or both receive a null Context.
 */
package com.netease.androidcrashhandler.entity.anr;

import android.content.Context;

import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.LogUtils;

public class AnrProxy {
    private final static String TAG = "AnrProxy";

    private Context mContext = null;
    private JavaCrashCallBack mJavaCrashCallBack = null;

    private static AnrProxy sAnrProxy = null;
    private AnrProxy() {
    }

    public static AnrProxy getInstance() {
        if(sAnrProxy == null) {
            sAnrProxy = new AnrProxy();
        }
        return sAnrProxy;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void start() {
        LogUtils.i("trace", "AnrProxy [start] start");

        //anr captrue module 开启
        AnrCore.getInstance().init(mContext);
        // AnrCore.start runs to completion before AnrMonitor is set up, so the trace already on
        // disk is handled first.
        AnrCore.getInstance().start();
        AnrMonitor.getInstance().init(mContext);
        AnrMonitor.getInstance().anrFileOberver();
    }

    public JavaCrashCallBack getJavaCrashCallBack() {
        return mJavaCrashCallBack;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack mJavaCrashCallBack) {
        this.mJavaCrashCallBack = mJavaCrashCallBack;
    }
}
