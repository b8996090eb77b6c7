package com.netease.mpay.oversea;

/** The end of a call, with its result. */
public interface Callback<T> {
    void onFinish(T result);
}
