/*
 * Holds a typed value with a fixed key and label; the value starts as the supplied default.
 */
package com.netease.mpay.oversea;

public class ValueHolder<T> {
    private final String key;
    private final String label;
    private T value;

    public ValueHolder(String key, String label, T defaultValue) {
        this.key = key;
        this.label = label;
        this.value = defaultValue;
    }

    public T getValue() {
        return value;
    }
}
