/*
 * Generic single-method listener that receives one result of type T.
 */
package com.netease.ntunisdk.external.protocol;

public interface Callback<T> {
    void onFinish(T t);
}
