/*
 * Singleton that holds process-wide capture flags and routes JSON commands from the host to thread
 * snapshot capture, ANR heartbeat control and custom tag edits. A snapshot is a folder named by
 * the current time under the upload path. It holds a copy of the current info file, the parameter
 * file and backtrace.stack, and is then zipped and uploaded under the BACKTRACE_SNAPSHOT type.
 * captureThreadBackTrace has native code write the stack, while sendThreadBackTrace writes a stack
 * string supplied by the caller. Events go up through the callback registered on the kit.
 */
package com.netease.androidcrashhandler;

import android.os.Build;

import com.netease.androidcrashhandler.GameThreadHeartBeat.GameThreadHeartBeatManager;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;

import org.json.JSONObject;

public class CrashHunterCore {
    private static CrashHunterCore sCrashHunterCore = new CrashHunterCore();
    /**
     * Maximum number of successful snapshots that captureThreadBackTraceLimit lets through. It
     * starts at 0, so every limited request is refused until the setter raises it.
     */
    private long captureThreadBackTraceLimit = 0;
    /**
     * Count of successful limited captures, which only grows. Failed captures are not counted, and
     * once the count reaches the limit no later limited request passes.
     */
    private long captureThreadCount = 0;
    private boolean isChildProcess = false;
    private boolean mBlueStackEnable = false;
    private boolean mMuMuEnable = false;
    private boolean mEnableLibLog = true;

    private CrashHunterCore() {
    }

    public boolean isEnableLibLog() {
        return mEnableLibLog;
    }

    public void setEnableLibLog(boolean mEnableLibLog) {
        this.mEnableLibLog = mEnableLibLog;
    }

    public boolean isBlueStackEnable() {
        return mBlueStackEnable;
    }

    public void setBlueStackEnable(boolean blueStackEnable) {
        this.mBlueStackEnable = blueStackEnable;
    }

    public boolean isMuMuEnable() {
        return mMuMuEnable;
    }

    public void setMuMuEnable(boolean mMuMuEnable) {
        this.mMuMuEnable = mMuMuEnable;
    }

    public boolean isChildProcess() {
        return isChildProcess;
    }

    public void setChildProcess(boolean childProcess) {
        isChildProcess = childProcess;
    }

    public void setCaptureThreadBackTraceLimit(long captureThreadBackTraceLimit) {
        this.captureThreadBackTraceLimit = captureThreadBackTraceLimit;
    }

    public static CrashHunterCore getInstance() {
        return sCrashHunterCore;
    }

    /**
     * 给上层返回事件信息
     *
     * @param event 具体事件
     * @param data  包含其他参数的源数据
     */
    public void callbackToUser(int event, JSONObject data) {
        //向上层抛送事件
        NTEventOccurCallBack callBack = NTCrashHunterKit.sharedKit().getNTEventOccurCallBack();
        // The callback is looked up on each call, and with none registered the event is dropped.
        // Any throwable from serialising data or from the callback is printed, not passed to the
        // caller.
        try {
            if (callBack != null) {
                callBack.onNTEventOccurCallBack(event, data.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean captureThreadBackTrace(long tid) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");
        int sdkInt = Build.VERSION.SDK_INT;
        // At API level 21 and below the method returns false before touching the file system.
        if (sdkInt <= 21) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] not support");
            return false;
        }
        // The folder name uses the current time in milliseconds, so two captures in the same
        // millisecond would share one folder.
        File backtrace = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!backtrace.exists()) {
            backtrace.mkdirs();
        }
        // The current info file and the parameter file are copied in beside the stack, so the
        // uploaded archive carries them with it.
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, backtrace.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(backtrace.getAbsolutePath());
        File stackFile = new File(backtrace.getAbsoluteFile(), "backtrace.stack");
        // Native code writes the stack of thread tid into backtrace.stack, capped at the
        // configured snapshot frame maximum.
        boolean res = AndroidCrashHandler.getInstance().captureStackBackTrace(stackFile.getAbsolutePath(), tid, ConfigCore.getInstance().getThreadSnapshotFrameMax());
        if (!res) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] capture fail");
            backtrace.delete();
        }
        // On hardened builds the decode file is dumped using the snapshot folder path before
        // zipping. This step runs whether or not the capture succeeded.
        if (InitProxy.getInstance().isIsHardened()) {
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(backtrace.getAbsolutePath());
        }
        if (res) {
            // Only a successful native capture is zipped and uploaded, and the upload path serves
            // as the destination.
            ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT", backtrace.getAbsolutePath(), InitProxy.sUploadFilePath);
        }
        return res;
    }

    public void captureThreadBackTraceLimit(long tid) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");
        // Example: with a limit of 3, three successful captures bring the count to 3, and the
        // fourth call returns here.
        if (this.captureThreadCount >= this.captureThreadBackTraceLimit) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] thread snapshot count is over limit");
            return;
        }
        if (captureThreadBackTrace(tid)) {
            this.captureThreadCount += 1;
        }
    }

    public void extendFuncHandler(String msg) {
        try {
            // Expects a command such as
            // {"methodId":"setCustomTagNumber","tag_key":"level","tag_value":5}. A missing or
            // unknown methodId matches no case and does nothing. Malformed JSON is printed, not
            // thrown.
            JSONObject jsonObject = new JSONObject(msg);
            String methdId = jsonObject.optString("methodId");
            switch (methdId) {
                case "captureThreadBacktrace":
                    // optLong gives 0 when tid is absent, and that 0 is passed on unchanged.
                    long tid = jsonObject.optLong("tid");
                    captureThreadBackTraceLimit(tid);
                    break;
                case "detectANR":
                    // A missing enabled reads as false and so disables the plugin.
                    boolean enabled = jsonObject.optBoolean("enabled");
                    if (enabled) {
                        GameThreadHeartBeatManager.getInstance().startPlugin();
                    } else {
                        GameThreadHeartBeatManager.getInstance().disablePlugin();
                    }
                    break;
                case "suspendDetectANR":
                    // A missing suspend reads as false.
                    boolean suspend = jsonObject.optBoolean("suspend");
                    GameThreadHeartBeatManager.getInstance().suspendOrResumeGameThreadHeartBeat(suspend);
                    break;
                case "setCustomTagString":
                    // A missing key or value becomes an empty string, which setCustomTag rejects.
                    String key = jsonObject.optString("tag_key");
                    String valueS = jsonObject.optString("tag_value");
                    CustomTagManager.getInstance().setCustomTag(key, valueS);
                    break;
                case "setCustomTagNumber":
                    String keyN = jsonObject.optString("tag_key");
                    // A missing or non-numeric tag_value becomes 0 and is still stored.
                    long valueN = jsonObject.optLong("tag_value");
                    CustomTagManager.getInstance().setCustomTag(keyN, valueN);
                    break;
                case "removeCustomTag":
                    String keyD = jsonObject.optString("tag_key");
                    CustomTagManager.getInstance().removeCustomTag(keyD);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same snapshot folder as captureThreadBackTrace but writes the given stack string
     * instead. It has no API level check and no count limit, and it uploads without checking any
     * result.
     */
    public void sendThreadBackTrace(String threadStack) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");
        File backtrace = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!backtrace.exists()) {
            backtrace.mkdirs();
        }
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, backtrace.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(backtrace.getAbsolutePath());
        CUtil.str2File(threadStack, backtrace.getAbsolutePath(), "backtrace.stack");
        if (InitProxy.getInstance().isIsHardened()) {
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(backtrace.getAbsolutePath());
        }
        ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT", backtrace.getAbsolutePath(), InitProxy.sUploadFilePath);
    }
}
