/*
 * Sets up a per-process directory for game-freeze capture. When a signal arrives, it copies the
 * current info file and the parameter files into that directory, then hands the signal to the
 * crash handler. A single shared instance holds the directory path. enablePlugin must run first,
 * because until then captureSignal only logs.
 */
package com.netease.androidcrashhandler.gameFrozePlugin;

import android.os.Process;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CEmulatorDetector;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;

public class GameFrozeManager {
    private static final GameFrozeManager MANAGER = new GameFrozeManager();

    private String mDir = "";

    private String mLastTimeActionDir = "";

    public static GameFrozeManager getInstance() {
        return MANAGER;
    }

    private GameFrozeManager() {}

    public void captureSignal(long sTime, String sSystemRuntime) {
        if ( mDir.isEmpty() ) {
            LogUtils.i("trace", "GameFrozeManager [captureSignal] dir is empty");
        } else {
            CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, mDir + "/" + DiInfo.sCurFileName);
            CUtil.copyParamFile(mDir);
            AndroidCrashHandler.getInstance().captureSignal(sTime, sSystemRuntime);
        }
    }

    public void enablePlugin() {
        // The name joins the process id and the current milliseconds, so each enablePlugin call
        // gets a new folder under the upload path.
        File dir = new File(InitProxy.sUploadFilePath, "GAME_FROZE_" + Process.myPid() + "_" + System.currentTimeMillis());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mDir = dir.getAbsolutePath();

        boolean isEmulator = CEmulatorDetector.detectLocal(NTCrashHunterKit.sharedKit().getContext());
        // The crash handler receives the emulator check result and the new directory path.
        AndroidCrashHandler.getInstance().initCaptureSignal(isEmulator, mDir, CUtil.getOriginalSoPath());
    }

    public String getLastTimeActionDir() {
        return mLastTimeActionDir;
    }

    public void setLastTimeActionDir(String actionDir) {
        mLastTimeActionDir = actionDir;
    }
}
