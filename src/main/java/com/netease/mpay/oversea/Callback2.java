/*
 * Declares a single no-argument, no-result callback for code that only needs a signal to run.
 */
package com.netease.mpay.oversea;

public interface Callback2 {
    void execute();
}
