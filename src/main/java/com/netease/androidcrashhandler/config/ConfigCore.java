/*
 * Single shared holder of crash-capture settings; the thread-snapshot frame limit is fixed at 64
 * and has no setter.
 */
package com.netease.androidcrashhandler.config;

public class ConfigCore {
    private static final ConfigCore sConfigCore = new ConfigCore();

    // 线程快照最多抓取的栈帧数
    private int mThreadSnapshotFrameMax = 64;

    private ConfigCore() {
    }

    public static ConfigCore getInstance() {
        return sConfigCore;
    }

    public int getThreadSnapshotFrameMax() {
        return mThreadSnapshotFrameMax;
    }
}
