package com.netease.unisdk.gmbridge5.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** GM bridge's background pool and the main thread. */
public class TaskExecutor {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static ThreadPoolExecutor sExecutor;
    private static int sCore = 2;
    private static int sMax = 5;
    private static long sKeepAliveSeconds = 0;

    public static synchronized void init(int core, int max, long keepAliveSeconds) {
        sCore = core;
        sMax = max;
        sKeepAliveSeconds = keepAliveSeconds;
        if (sExecutor == null) {
            sExecutor = newExecutor();
        }
    }

    private static ThreadPoolExecutor newExecutor() {
        // the queue is unbounded, so the pool runs at its core size
        return new ThreadPoolExecutor(sCore, sMax, sKeepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static synchronized void executeTask(Runnable task) {
        if (sExecutor == null) {
            sExecutor = newExecutor();
        }
        sExecutor.execute(task);
    }

    public static void runTaskOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }

    public static synchronized void shutdown() {
        if (sExecutor != null) {
            sExecutor.shutdown();
            sExecutor = null;
        }
    }
}
