package com.netease.mpay.oversea;

/** Hears how a flow ended: a CallResult with the data, or a code and a message. */
public interface CallResultListener<T> {
    void onResult(CallResult<T> result);

    // the senders name the same call deliver
    default void deliver(CallResult<T> result) {
        onResult(result);
    }
}
