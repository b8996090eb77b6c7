/*
 * Posts a runnable to the main looper, where it runs later on the UI thread.
 */
package com.netease.mpay.oversea.thirdapi;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    static public void post2(Runnable command){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(command);
    }
}
