package com.netease.ntunisdk.ngplugin.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the skin file work off the caller's thread, one task after another. */
public class PluginTask {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
