/*
 * Mutable result holder: withData and withError set the success flag and the payload or error, and
 * return the same instance for chaining.
 */
package com.netease.mpay.oversea;

public final class ApiResult<T> {
    public boolean success;
    public T data;
    public int code;
    public AlertInfo error;

    public ApiResult<T> withData(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    public ApiResult<T> withError(int code, AlertInfo info) {
        this.success = false;
        this.code = code;
        this.error = info;
        return this;
    }
}
