package com.netease.ntunisdk.util;

/**
 * How many times a callback came
 */
public class Count {
    private int times = 0;

    public synchronized void plusTimes() {
        times++;
    }

    public synchronized int getTimes() {
        return times;
    }
}
