/*
 * A Runnable whose run method does nothing, for places that require a callback.
 */
package com.netease.mpay.oversea;

class EmptyRunnable implements Runnable {
    public EmptyRunnable() {
    }

    @Override
    public void run() {

    }
}
