/*
 * Abstract base class that holds a public, mutable name set by the constructor.
 */
package com.netease.mpay.oversea;

public abstract class NamedItem {
    public String name;

    protected NamedItem(String name) {
        this.name = name;
    }
}
