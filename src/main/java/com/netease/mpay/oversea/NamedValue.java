package com.netease.mpay.oversea;

import java.io.Serializable;

/**
 * Immutable name/value pair. The name is required and the value may be null.
 */
public class NamedValue implements NameValue, Serializable {

    private final String name;
    private final String value;

    public NamedValue(String name, final String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
