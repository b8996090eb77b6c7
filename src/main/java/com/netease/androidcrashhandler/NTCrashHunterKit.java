/*
 * Single shared kit that sets up the crash directory, keeps the report parameters and conditions,
 * writes uncaught Java exceptions to files, and uploads pending crash, anr and associated files.
 * init must run before startHuntingCrash, which otherwise returns early because the context is
 * null. init also sets up InitProxy, whose upload directory every file path here depends on. Work
 * sent to the single-thread executor runs one task at a time, in the order it was submitted.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.text.TextUtils;

import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.entity.anr.AnrProxy;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.net.NetProxy;
import com.netease.androidcrashhandler.net.NetRequest;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.wifi4g.WifiCore;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * CrashHunter 对外入口：参数、上传地址、Java 崩溃和 anr 的捕获，以及关联文件的上报
 */
public class NTCrashHunterKit {
    private static final String JAVA_CRASH_SUFFIX = ".java_crash";
    private static final String ANR_SUFFIX = ".anr";
    private static final NTCrashHunterKit sKit = new NTCrashHunterKit();

    private final ParamsInfo mCurrentParamsInfo = new ParamsInfo();
    /**
     * One worker thread keeps background uploads in order and off the caller's thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound conditions; after each change they are serialised again into the condition parameter.
     */
    private final JSONObject mConditions = new JSONObject();
    private Context mContext = null;
    private NTEventOccurCallBack mNTEventOccurCallBack = null;
    /**
     * Set only in startHuntingCrash, so it reads false before that.
     */
    private boolean mLastTimeCrash = false;
    private boolean mStarted = false;

    private NTCrashHunterKit() {
    }

    public static NTCrashHunterKit sharedKit() {
        return sKit;
    }

    public void init(Context context) {
        LogUtils.i("trace", "NTCrashHunterKit [init] start");
        // Keeping the application context stops the singleton from holding on to an Activity.
        mContext = context.getApplicationContext();
        // Runs first because it sets sUploadFilePath, which the crash files and scans here rely
        // on.
        InitProxy.getInstance().init(mContext);
        WifiCore.getInstance().init(mContext);
        AnrProxy.getInstance().init(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public ParamsInfo getmCurrentParamsInfo() {
        return mCurrentParamsInfo;
    }

    public NTEventOccurCallBack getNTEventOccurCallBack() {
        return mNTEventOccurCallBack;
    }

    public void setParam(String key, String value) {
        mCurrentParamsInfo.putParam(key, value);
    }

    public void setUrl(String url) {
        NetProxy.getInstance().setURL(url);
    }

    public void setBranch(String branch) {
        mCurrentParamsInfo.putParam("branch", branch);
    }

    public synchronized void safelyBindCondition(String key, String value) {
        try {
            // A failed put is printed, and the condition parameter is still rewritten from the map
            // as it stands.
            mConditions.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentParamsInfo.putParam("condition", mConditions.toString());
    }

    public synchronized void safelyUnbindCondition(String key, String value) {
        // Removes the key only when its stored value matches. E.g. after bind(map, a), unbind(map,
        // b) keeps map=a and does not rewrite the parameter.
        if (TextUtils.equals(mConditions.optString(key, null), value)) {
            mConditions.remove(key);
            mCurrentParamsInfo.putParam("condition", mConditions.toString());
        }
    }

    /**
     * 上次运行是否以 Java 崩溃结束（启动时尚未上报的崩溃文件）
     */
    public boolean isLastTimeCrash() {
        return mLastTimeCrash;
    }

    public void startHuntingCrash() {
        // Runs once. A second call returns at once. A call before init also returns, but without
        // setting mStarted, so a later call can still start.
        if (mStarted || mContext == null) {
            return;
        }
        mStarted = true;
        LogUtils.i("trace", "NTCrashHunterKit [startHuntingCrash] start");
        // Scanned before the new handler is installed, so only crash files left from earlier runs
        // count.
        mLastTimeCrash = !pendingFiles(JAVA_CRASH_SUFFIX).isEmpty();
        // Writes the device info file into the upload directory before anything is reported.
        DiInfo.writeToFile();
        // The earlier handler is kept and called after the crash file is written, so the usual
        // crash handling still follows.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                // Written synchronously on the crashing thread. The name is the current time in
                // milliseconds plus .java_crash, the suffix pendingFiles looks for at the next
                // start.
                CUtil.str2File("thread: " + thread.getName() + "\n" + trace,
                        InitProxy.sUploadFilePath, System.currentTimeMillis() + JAVA_CRASH_SUFFIX);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
        // Starting AnrProxy and the first upload run on the executor, not the caller's thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnrProxy.getInstance().start();
                postPendingFiles();
            }
        });
    }

    /**
     * 上报上传目录中尚未发出的崩溃与 anr 文件
     */
    public void postPendingFiles() {
        // Runs on whichever thread calls it: the executor at startup, or AnrMonitor's observer
        // thread. Each request carries the callback as it stands at the time of the call.
        for (File file : pendingFiles(JAVA_CRASH_SUFFIX)) {
            NetProxy.getInstance().sendRequest(new NetRequest(file, "JAVA_CRASH", mNTEventOccurCallBack));
        }
        for (File file : pendingFiles(ANR_SUFFIX)) {
            NetProxy.getInstance().sendRequest(new NetRequest(file, "ANR", mNTEventOccurCallBack));
        }
    }

    private List<File> pendingFiles(String suffix) {
        List<File> result = new ArrayList<>();
        // Looks only directly inside the upload directory and keeps only regular files ending in
        // suffix. A null path or an unlistable directory gives an empty list.
        File[] files = InitProxy.sUploadFilePath == null ? null : new File(InitProxy.sUploadFilePath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public NTAssociatedFile initWithFile(String fileName, String content, String dir) {
        return new NTAssociatedFile(fileName, content, dir);
    }

    /**
     * 把关联文件写盘后在后台上报，type 为错误类型（SCRIPT_ERROR、OTHER 等）
     */
    public void postFile(final NTAssociatedFile file, final NTEventOccurCallBack callBack, final String type) {
        // A null file is ignored, and the callback is not called.
        if (file == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The file is written on the executor thread just before the request is built, so
                // the latest content is on disk when it is sent.
                NetProxy.getInstance().sendRequest(new NetRequest(file.writeToFile(), type, callBack));
            }
        });
    }
}
