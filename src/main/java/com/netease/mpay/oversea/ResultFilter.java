package com.netease.mpay.oversea;

/**
 * Reports whether an event is accepted, given data of type T with it.
 */
public interface ResultFilter<T> {

    boolean accept(T data, JsonModel event);
}
