/*
 * Process-wide throttle that reports a call as repeated when the same calling method name was let
 * through less than 2000 ms earlier. The name is taken from the stack trace, so callers only need
 * to call checkCaller.
 */
package com.netease.mpay.oversea;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class ClickThrottle {
    private HashMap<String, Long> lastCallTimes = new HashMap<String, Long>();

    private ClickThrottle() {
    }

    public static void resetAll() {
        getInstance().clearRecords();
    }

    private static ClickThrottle instance;

    private static synchronized ClickThrottle getInstance() {
        if (instance == null) {
            instance = new ClickThrottle();
        }
        return instance;
    }

    public static boolean checkCaller() {
        String signature = null;
        try {
            // Index 1 is the method that called checkCaller. Methods with the same name in
            // different classes share one key. If the trace is too short, signature stays null and
            // the call is never throttled.
            signature = new Exception().getStackTrace()[1].getMethodName();
        } catch (Throwable e) {
        }
        return getInstance().checkAndRecord(signature);
    }

    public synchronized void clearRecords() {
        if (lastCallTimes != null) {
            lastCallTimes.clear();
        } else {
            lastCallTimes = new HashMap<String, Long>();
        }
    }

    /**
     * @return true if the signature appeared within a threshold, false otherwise.
     */
    public synchronized boolean checkAndRecord(String signature) {
        // An empty key is neither throttled nor recorded.
        if (TextUtils.isEmpty(signature))
            return false;
        int THRESHOLD = 2000;
        Long lastTick = lastCallTimes.get(signature);
        // A blocked call does not refresh the time, so the window runs from the last allowed call.
        // For calls at 0, 1500 and 2100 ms, the second is blocked and the third passes, because
        // 2100 - 0 >= 2000.
        if (lastTick != null && SystemClock.elapsedRealtime() - lastTick < THRESHOLD)
            return true;
        // elapsedRealtime is monotonic, so changing the wall clock does not reopen or extend the
        // window.
        lastCallTimes.put(signature, SystemClock.elapsedRealtime());
        return false;
    }
}
