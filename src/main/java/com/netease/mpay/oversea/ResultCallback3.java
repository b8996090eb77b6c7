/*
 * Callback with a start hook and either a failure (code, message) or a success (typed data)
 * outcome.
 */
package com.netease.mpay.oversea;

public interface ResultCallback3<T> {
    void onStart();
    void onFailed(int errorCode, String msg);
    void onSuccess(T data);
}
