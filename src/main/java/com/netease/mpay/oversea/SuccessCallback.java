package com.netease.mpay.oversea;

/**
 * Callback used to return a result in logic success case.
 *
 * @param <T> The type to be returned in logic success case.
 */
public interface SuccessCallback<T> {

    /**
     * Has one abstract method, so a lambda or method reference can implement it.
     */
    void onSuccess(T result);
}
