/*
 * Holds three DateField values as public fields; the constructor's first, second and third
 * arguments go to primary, secondary and tertiary.
 */
package com.netease.mpay.oversea;

public class PlatformTriple {

    public PlatformTriple(DateField first, DateField second, DateField third) {
        this.secondary = second;
        this.tertiary = third;
        this.primary = first;
    }

    public DateField secondary;
    public DateField tertiary;
    public DateField primary;
}
