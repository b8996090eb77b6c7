/*
 * Stand-in for the native Messiah engine (libGame): what the engine would receive through the proxies' natives,
 * one line a call ("Platform.SetBatteryInfo 30.0 false"), for the tests to read.
 */
package com.netease.messiah;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Engine {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void record(String call, Object... args) {
        StringBuilder sb = new StringBuilder(call);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        calls.add(sb.toString());
    }

    /** The last call that starts with prefix, or null */
    public static String last(String prefix) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(prefix)) {
                return calls.get(i);
            }
        }
        return null;
    }
}
