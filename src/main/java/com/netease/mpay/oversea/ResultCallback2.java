/*
 * Receives one asynchronous result: onSuccess with the data, or onFailed with a code and an
 * AlertInfo.
 */
package com.netease.mpay.oversea;

public interface ResultCallback2<Data> {
    void onSuccess(Data data);

    void onFailed(int code, AlertInfo error);
}
