/*
 * Watches the system anr directory for files closed after writing. On each such event it starts
 * AnrCore and uploads pending files. init must supply the context before events arrive, because
 * each event passes it to AnrCore.
 */
package com.netease.androidcrashhandler.entity.anr;

import android.content.Context;
import android.os.FileObserver;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.util.LogUtils;

/**
 * 监听系统 anr 目录，有新的 anr 日志写完时交给 AnrCore 提取并上报
 */
public class AnrMonitor {
    private static final String ANR_DIR = "/data/anr";
    private static AnrMonitor sAnrMonitor = null;

    private Context mContext = null;
    private FileObserver mFileObserver = null;

    private AnrMonitor() {
    }

    public static AnrMonitor getInstance() {
        if (sAnrMonitor == null) {
            sAnrMonitor = new AnrMonitor();
        }
        return sAnrMonitor;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void anrFileOberver() {
        // A second call keeps the existing observer, so only one watch is ever set up.
        if (mFileObserver != null) {
            return;
        }
        LogUtils.i("trace", "AnrMonitor [anrFileOberver] start");
        try {
            // CLOSE_WRITE fires once a writer closes a file, not on each write, so a partly
            // written trace does not trigger it.
            mFileObserver = new FileObserver(ANR_DIR, FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, String path) {
                    LogUtils.i("trace", "AnrMonitor [onEvent] path=" + path);
                    // onEvent runs on the observer's own thread, so extraction and upload happen
                    // there, not on NTCrashHunterKit's executor.
                    AnrCore.getInstance().init(mContext);
                    AnrCore.getInstance().start();
                    NTCrashHunterKit.sharedKit().postPendingFiles();
                }
            };
            mFileObserver.startWatching();
        } catch (Throwable e) {
            LogUtils.w("trace", "AnrMonitor [anrFileOberver] Exception=" + e);
        }
    }
}
