/*
 * Runs work on one shared cached thread pool and posts results to the main looper. The instance
 * execute calls onPreExecute on the calling thread, doInBackground on a pool thread, then
 * onPostExecute on the main thread. The static helpers only submit or post a runnable.
 */
package com.netease.mpay.oversea;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work for the login SDK: a task with AsyncTask's steps, and plain runnables off or on the main thread. */
public abstract class ThreadUtils<Params, Progress, Result> {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so queued tasks do not wait for
     * one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final ThreadUtils<Params, Progress, Result> execute(final Params... params) {
        // This runs synchronously on whatever thread calls execute, before any background work is
        // queued.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the pool runnable ends there and onPostExecute is
                // never posted.
                final Result result = doInBackground(params);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }

    @SafeVarargs
    public final ThreadUtils<Params, Progress, Result> start(Params... params) {
        return execute(params);
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * execute, runInBackground and runAsync all submit to the same pool in the same way.
     */
    public static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }
}
