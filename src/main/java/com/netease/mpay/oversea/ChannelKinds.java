/*
 * Static predicates that test a channel type code against the fixed values 2, 3 and 4, one value
 * per method.
 */
package com.netease.mpay.oversea;

public class ChannelKinds {
    public static boolean isChannelType3(int channelType) {
        return channelType == 3;
    }

    public static boolean isChannelType2(int channelType) {
        return channelType == 2;
    }

    public static boolean isChannelType4(int channelType) {
        return channelType == 4;
    }
}
