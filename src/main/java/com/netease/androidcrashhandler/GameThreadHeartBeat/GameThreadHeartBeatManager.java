/*
 * Drives a native game-thread heartbeat monitor through one process-wide instance. enablePlugin
 * checks whether the device qualifies, creates an action directory and configures the native
 * handler; startPlugin starts the monitor and disablePlugin stops it. A start requested before
 * enable is remembered, so a later enable starts the monitor right away. sendBackTrace zips and
 * uploads a reported directory, then moves to a fresh directory until the detection count is
 * reached, and after that disables the monitor.
 */
package com.netease.androidcrashhandler.GameThreadHeartBeat;

import android.os.Build;
import android.os.Process;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CEmulatorDetector;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;

public class GameThreadHeartBeatManager {
    /**
     * Time of the last disable in milliseconds; 0 means never disabled, which bypasses the
     * cooldown in startPlugin.
     */
    private long mCoolTime = 0;
    /**
     * Remembers a start request so that a later enablePlugin can start the monitor.
     */
    private boolean mCallStart = false;

    private static GameThreadHeartBeatManager INSTANCE = new GameThreadHeartBeatManager();
    private boolean mIsEnable = false;
    private boolean mStart = false;
    private String mActionDir = "";
    private int mDetectionCount = 0;
    private int mSendCount = 0;

    private GameThreadHeartBeatManager() {
    }

    public static GameThreadHeartBeatManager getInstance() {
        return INSTANCE;
    }

    public void enablePlugin(int intervalTime, boolean suspend, int detectionCount) {
        synchronized (this) {
            LogUtils.i("trace", "GameThreadHeartBeatManager [enablePlugin] start");
            // Returns without enabling on emulators, below API 26, when InitProxy reports
            // hardened, or when the native library type is not arm64-v8a; mIsEnable then stays
            // false, so startPlugin cannot start anything.
            if (CEmulatorDetector.detectLocal(NTCrashHunterKit.sharedKit().getContext()) || Build.VERSION.SDK_INT < 26 || InitProxy.getInstance().isIsHardened() || !"arm64-v8a".equals(AndroidCrashHandler.getSoLoadingType())) {
                return;
            }
            this.mDetectionCount = detectionCount;
            updateActionDir();
            this.mIsEnable = true;
            LogUtils.i("trace", "GameThreadHeartBeatManager [enablePlugin] actionDir=" + this.mActionDir);
            AndroidCrashHandler.getInstance().enableGameThreadHeartBeat(true, suspend, intervalTime, this.mActionDir, CUtil.getOriginalSoPath());
            if (this.mCallStart) {
                startPlugin();
            }
        }
    }

    public void disablePlugin() {
        synchronized (this) {
            if (this.mStart) {
                this.mCallStart = false;
                this.mStart = false;
                // Stamps the disable time that startPlugin uses for its cooldown.
                this.mCoolTime = System.currentTimeMillis();
                AndroidCrashHandler.getInstance().enableGameThreadHeartBeat(false, false, 0, this.mActionDir, CUtil.getOriginalSoPath());
            }
        }
    }

    public void startPlugin() {
        synchronized (this) {
            // Start requests within 6 seconds after a disable are ignored
            if (this.mCoolTime <= 0 || System.currentTimeMillis() - this.mCoolTime >= 6000) {
                this.mCallStart = true;
                // mStart keeps the native start from running twice.
                if (!this.mStart && this.mIsEnable) {
                    this.mStart = true;
                    LogUtils.i("trace", "GameThreadHeartBeatManager [startPlugin] start");
                    AndroidCrashHandler.getInstance().startGameThreadHeartBeat();
                }
            }
        }
    }

    public void suspendOrResumeGameThreadHeartBeat(boolean suspend) {
        synchronized (this) {
            LogUtils.i("trace", "CrashHunterProxy [suspendOrResumeGameThreadHeartBeat] suspend=" + suspend);
            if (this.mIsEnable) {
                AndroidCrashHandler.getInstance().suspendOrResumeGameFrozeDetect(suspend);
            }
        }
    }

    public String updateActionDir() {
        // The pid and millisecond timestamp make each directory name distinct per process and per
        // call.
        File file = new File(InitProxy.sUploadFilePath, "GAME_THREAD_HEART_BEAT_" + Process.myPid() + "_" + System.currentTimeMillis());
        if (!file.exists()) {
            file.mkdirs();
        }
        this.mActionDir = file.getAbsolutePath();
        return this.mActionDir;
    }

    public void sendBackTrace(String filePath) {
        LogUtils.i("trace", "CrashHunterProxy [sendBackTrace] start");
        File dir = new File(filePath);
        if (!dir.exists()) {
            LogUtils.w("trace", "CrashHunterProxy [sendBackTrace] dir not exist");
            return;
        }
        // Adds the current info file and the parameter files to the dump directory before zipping
        // it as a SNAPSHOT upload.
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, dir.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(dir.getAbsolutePath());
        ZipProxy.getInstance().zipAndUploadTypeFile("SNAPSHOT", dir.getAbsolutePath(), InitProxy.sUploadFilePath);
        this.mSendCount++;
        // Example: with detectionCount 3, the first two sends point native code at a new directory
        // and the third disables; disablePlugin only acts if the monitor was started.
        if (this.mSendCount < this.mDetectionCount) {
            AndroidCrashHandler.getInstance().updateGameThreadActionDir(updateActionDir());
        } else {
            disablePlugin();
        }
    }
}
