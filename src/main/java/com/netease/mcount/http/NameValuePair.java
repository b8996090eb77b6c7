/*
 * An immutable NameValue. Both strings are fixed at construction and returned exactly as given,
 * null included.
 */
package com.netease.mcount.http;

public class NameValuePair implements NameValue {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
