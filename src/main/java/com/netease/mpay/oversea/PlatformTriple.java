package com.netease.mpay.oversea;

public class PlatformTriple {

    public PlatformTriple(PlatformInfo first, PlatformInfo second, PlatformInfo third) {
        this.secondary = second;
        this.tertiary = third;
        this.primary = first;
    }

    public PlatformInfo secondary;
    public PlatformInfo tertiary;
    public PlatformInfo primary;
}
