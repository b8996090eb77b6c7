/*
 * Converts a boolean to "1" for true or "0" for false.
 */
package com.netease.mpay.oversea;

public class BooleanFormat {
    public static String toIntString(boolean value) {
        return value ? "" + 1 : "" + 0;
    }
}
